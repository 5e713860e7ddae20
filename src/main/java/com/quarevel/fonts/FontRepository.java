package com.quarevel.fonts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fonts installed on the device, read from the system font folder.
 */
public class FontRepository {
    private static final String SYSTEM_FONT_DIR = "/system/fonts";

    public static class EditOption {
        /** File-system path of the font file. */
        public String path;
        /** Family name from the font's name table, or the file name. */
        public String label;
    }

    /**
     * Lists each .ttf and .otf file of the system font folder, sorted by file name.
     */
    public static List<EditOption> loadOptions() {
        File[] files = new File(SYSTEM_FONT_DIR).listFiles();
        Arrays.sort(files);
        List<EditOption> options = new ArrayList<EditOption>();
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (!name.endsWith(".ttf") && !name.endsWith(".otf"))
                continue;
            EditOption option = new EditOption();
            option.path = file.getAbsolutePath();
            try {
                option.label = FontNameReader.read(new FileInputStream(file)).getName();
            } catch (IOException e) {
                option.label = file.getName();
            }
            options.add(option);
        }
        return options;
    }
}
