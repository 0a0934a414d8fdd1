/*
 * Turns a cutting-file path into a mirrored copy. The file is read into a PLTHandle, may have its
 * X and Y swapped, and gets at most one DataMirror call picked from the frame, axis, swap and
 * mat-size flags. When frame_selected is set and the mat size is non-empty, DataMirrorCenter also
 * runs. The result is written to a new file, and the method returns that file's path, so callers
 * read the output from disk.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.text.TextUtils;
import android.util.Log;

import com.selnolin.lensuncustomizpro.application.MyApp;

import java.io.File;

/*
 * 处理镜像的文件
 */
public class HandleMirrorFileUtil {
    /**
     * selected_mat_size must be non-null whenever frame_selected is true, because equals is called
     * on it before the emptiness check further down.
     */
    public static String handleResult(String file_path, boolean frame_selected, boolean x_axis_selected,
                                      boolean y_axis_selected, boolean pp_swap_selected, String selected_mat_size,
                                      boolean none_mat) {
        PLTHandle pltHandle = new PLTHandle();
        pltHandle.ReadFiletoPoint(file_path);
        if (frame_selected) {
            //使用中心镜像
            if (pp_swap_selected) {
                pltHandle.ExChangeXY();
                // The seven listed sizes take a different DataMirror argument pair from all other
                // sizes. When both X and Y are selected, this branch makes no DataMirror call.
                if (selected_mat_size.equals("183x90") || selected_mat_size.equals("183x110") ||
                        selected_mat_size.equals("200x150") || selected_mat_size.equals("183x120") ||
                        selected_mat_size.equals("183x95") || selected_mat_size.equals("185x110") ||
                        selected_mat_size.equals("183x125")) {
                    if (!x_axis_selected && !y_axis_selected) {
                        pltHandle.DataMirror(1, 1);
                    }
                    if (x_axis_selected && !y_axis_selected) {
                        pltHandle.DataMirror(0, 1);
                    }
                    if (!x_axis_selected && y_axis_selected) {
                        pltHandle.DataMirror(1, 0);
                    }
                } else {
                    if (!x_axis_selected && !y_axis_selected) {
                        pltHandle.DataMirror(1, 1);
                    }
                    if (x_axis_selected && !y_axis_selected) {
                        pltHandle.DataMirror(1, 0);
                    }
                    if (!x_axis_selected && y_axis_selected) {
                        pltHandle.DataMirror(0, 1);
                    }
                }

            } else {
                // Without swap, the listed sizes mirror on no-axis, X-only and both-axes
                // selections, while other sizes use the same pairs for no-axis, Y-only and both.
                // The remaining combination in each case makes no DataMirror call.
                if (selected_mat_size.equals("183x90") || selected_mat_size.equals("183x110") ||
                        selected_mat_size.equals("200x150") || selected_mat_size.equals("183x120")
                        || selected_mat_size.equals("183x95") || selected_mat_size.equals("185x110") ||
                        selected_mat_size.equals("183x125")) {
                    if (!x_axis_selected && !y_axis_selected) {
                        pltHandle.DataMirror(1, 0);
                    }
                    if (x_axis_selected && !y_axis_selected) {
                        pltHandle.DataMirror(1, 1);
                    }
                    if (x_axis_selected && y_axis_selected) {
                        pltHandle.DataMirror(0, 1);
                    }
                } else {
                    if (!x_axis_selected && !y_axis_selected) {
                        pltHandle.DataMirror(1, 0);
                    }
                    if (y_axis_selected && !x_axis_selected) {
                        pltHandle.DataMirror(1, 1);
                    }
                    if (x_axis_selected && y_axis_selected) {
                        pltHandle.DataMirror(0, 1);
                    }
                }

            }
            if (!TextUtils.isEmpty(selected_mat_size)) {
                pltHandle.DataMirrorCenter(x_axis_selected, y_axis_selected, pp_swap_selected, selected_mat_size,none_mat);
            }
        } else {
            // Without frame, selecting no axis means no mirroring. Each of the other three
            // combinations picks its own pair, e.g. X and Y both selected gives DataMirror(1, 1).
            Log.e("WIFI", "handleResult: " + pp_swap_selected + "--" + x_axis_selected + "--" + y_axis_selected);
            if (pp_swap_selected) {
                pltHandle.ExChangeXY();
            }
            if (x_axis_selected && !y_axis_selected) {
                pltHandle.DataMirror(1, 0);
            }
            if (y_axis_selected && !x_axis_selected) {
                pltHandle.DataMirror(0, 1);
            }
            if (x_axis_selected && y_axis_selected) {
                pltHandle.DataMirror(1, 1);
            }
        }

        String name = FileUtil.getFileName(file_path);
        // Keeps the dot, so /a/cut.plt gives .plt. A path without any dot makes lastIndexOf return
        // -1, and substring then throws.
        String extension = file_path.substring(file_path.lastIndexOf("."));
        // Output goes to lensun under the app's external files directory with 3 appended to the
        // name, so repeated runs on the same input overwrite the same file.
        String export_path = MyApp.getInstance().getExternalFilesDir("").getAbsolutePath() +
                File.separator + "lensun" + File.separator + name + "3" + extension;
        pltHandle.OutputNowPLTData(export_path);
        return export_path;
    }

}
