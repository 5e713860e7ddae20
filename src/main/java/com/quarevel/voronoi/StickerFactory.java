package com.quarevel.voronoi;

import android.graphics.PointF;

import com.quarevel.puzzle.ShapeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Random Voronoi layouts: the unit square split into convex cells around random seed points.
 */
public class StickerFactory {

    /**
     * Returns pieceCount polygons in 0..1 coordinates. Each cell is the unit square clipped by the
     * perpendicular bisector of its seed and every other seed, keeping the side of its own seed.
     */
    public static ArrayList<ShapeConfig> createStickers(int pieceCount) {
        Random random = new Random();
        PointF[] seeds = new PointF[pieceCount];
        for (int i = 0; i < pieceCount; i++)
            seeds[i] = new PointF(random.nextFloat(), random.nextFloat());

        ArrayList<ShapeConfig> configs = new ArrayList<ShapeConfig>();
        for (int i = 0; i < pieceCount; i++) {
            List<PointF> cell = new ArrayList<PointF>();
            cell.add(new PointF(0, 0));
            cell.add(new PointF(1, 0));
            cell.add(new PointF(1, 1));
            cell.add(new PointF(0, 1));
            for (int j = 0; j < pieceCount; j++) {
                if (j != i)
                    cell = clip(cell, seeds[i], seeds[j]);
            }
            ShapeConfig config = new ShapeConfig();
            config.points = cell;
            configs.add(config);
        }
        return configs;
    }

    /**
     * Keeps the part of the polygon that is at least as close to a as to b (Sutherland-Hodgman
     * against one half-plane).
     */
    private static List<PointF> clip(List<PointF> polygon, PointF a, PointF b) {
        // p is kept when (p - m) . (b - a) <= 0, with m the midpoint of a and b.
        float nx = b.x - a.x;
        float ny = b.y - a.y;
        float c = nx * (a.x + b.x) / 2 + ny * (a.y + b.y) / 2;
        List<PointF> result = new ArrayList<PointF>();
        for (int k = 0; k < polygon.size(); k++) {
            PointF p = polygon.get(k);
            PointF q = polygon.get((k + 1) % polygon.size());
            float dp = nx * p.x + ny * p.y - c;
            float dq = nx * q.x + ny * q.y - c;
            if (dp <= 0)
                result.add(p);
            if ((dp < 0 && dq > 0) || (dp > 0 && dq < 0)) {
                float t = dp / (dp - dq);
                result.add(new PointF(p.x + t * (q.x - p.x), p.y + t * (q.y - p.y)));
            }
        }
        return result;
    }
}
