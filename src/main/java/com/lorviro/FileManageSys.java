package com.lorviro;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The app's media folders under DCIM/UCCAM on the external storage: photos and videos apart.
 */
public class FileManageSys {
    public static final String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/UCCAM/";
    public static String snapshot_path = root_path + "Photo/";
    public static String record_path = root_path + "Video/";
    /**
     * Names files by date and time, e.g. 20201007153045.
     */
    public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    public static String get_snapshot_path() {
        return snapshot_path;
    }

    public static String get_record_path() {
        return record_path;
    }

    public static List<String> getPhone_Photos(String folder) {
        return listFiles(folder, ".jpg");
    }

    public static List<String> getPhone_Videos(String folder) {
        return listFiles(folder, ".mp4");
    }

    /**
     * Paths of the files in folder ending with suffix, newest first; files of the same time in
     * reverse name order. Empty when the folder is missing.
     */
    private static List<String> listFiles(String folder, final String suffix) {
        List<String> list = new ArrayList<String>();
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long ta = a.lastModified();
                long tb = b.lastModified();
                if (ta != tb) {
                    return ta > tb ? -1 : 1;
                }
                return b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }
}
