/*
 * Holds the options for writing a finished collage: encoding format and quality, a size preset,
 * whether to copy EXIF from a source URI, and the target directory. createOutputPath turns a
 * timestamp into a full file path, falling back from the custom directory to DCIM/Camera and then
 * to the storage root. The file extension and getMimeType group formats the same way. Defaults are
 * JPEG at quality 100, preset P1920 and no EXIF.
 */
package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SaveConfig {

    @Nullable
    private Uri outputUri;
    /**
     * An enum constant shared across the process; setPhotoSize2 edits its fields in place.
     */
    private PhotoSize size = PhotoSize.P1920;
    private Bitmap.CompressFormat format = CompressFormat.JPEG;
    private boolean keepExif = false;
    private int quality = 100;
    /**
     * Public DCIM/Camera directory: the default when no custom directory is given, and otherwise
     * the first fallback, used only if it already exists.
     */
    private String albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
    private String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set by the constructor; null sends output straight to albumDir.
     */
    private String customDir;

    static {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    }


    public SaveConfig(String outputDir) {
        customDir = outputDir;
    }

    /**
     * Builds the directory, then the name COLLAGE_ followed by the date as yyyyMMdd, an underscore
     * and the time as HHmmss, then the extension. With custom directory /x/out and PNG, the result
     * is /x/out/COLLAGE_yyyyMMdd_HHmmss.png, with real digits in place of the pattern letters.
     */
    public String createOutputPath(long lastModified) {
        Date date = new Date(lastModified);
        SimpleDateFormat.getDateInstance();
        String pattern = "'COLLAGE'_yyyyMMdd_HHmmss";
        String format = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);

        StringBuilder outputDir = null;
        if (customDir != null) {
            outputDir = new StringBuilder(customDir);
        } else {
            outputDir = new StringBuilder(albumDir);
        }

        File target = new File(outputDir.toString());
        //目标目录不存在 需要创建
        boolean targetExists = target.exists();
        // The chosen directory is created if missing, including parents; only when that fails do
        // the fallbacks apply.
        if (!targetExists) {
            // mkdirs 创建多级目录
            targetExists = target.mkdirs();
        }


        if (!targetExists) {
            // Fallbacks are not created, only checked: albumDir if it exists, else rootDir if it
            // exists, else IllegalStateException.
            outputDir = new StringBuilder(albumDir);
            //DCIM/camera 目录不存在
            if (!new File(outputDir.toString()).exists()) {
                outputDir = new StringBuilder(rootDir);
                if (!new File(outputDir.toString()).exists()) {
                    String msg = "Album dir is not exists and mkdirs() failed.";
                    throw new IllegalStateException(msg);
                }
            }
        }

        // Appends a separator only when the directory does not already end in '/', so /x/out
        // becomes /x/out/ and /x/out/ stays as it is.
        int i = outputDir.length();
        char[] chars = new char[1];
        outputDir.getChars(i-1, i, chars, 0);
        char flag = chars[0];
        char x = "/".charAt(0);
        if (flag != x) {
            outputDir.append(File.separatorChar);
        }

        outputDir.append(format);
        // PNG gives .png, WEBP gives .webp, and every other format, JPEG included, gives .jpg.
        switch (this.format) {
            case PNG:
                outputDir.append(".png");
                break;
            case WEBP:
                outputDir.append(".webp");
                break;
            default:
                outputDir.append(".jpg");
                break;
        }

        return outputDir.toString();
    }

    /**
     * 选择保存的分辨率
     * @param w
     * @return
     */
    public PhotoSize selectSize(int w) {
        // Exact widths only: 1000 matches no case, keeps the current preset and returns it.
        switch (w) {
            case 720:
                size = (PhotoSize.P720);
                break;
            case 1024:
                size = (PhotoSize.P1024);
                break;
            case 1080:
                size = (PhotoSize.P1080);
                break;
            case 1660:
                size = (PhotoSize.P1660);
                break;
            case 1920:
                size = (PhotoSize.P1920);
                break;
            case 2048:
                size = (PhotoSize.P2048);
                break;
            case 3200:
                size = (PhotoSize.P3200);
                break;
            case 4096:
                size = (PhotoSize.P4096);
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * 通过名称设置保存格式
     *
     * @param format
     * @return
     */
    public Bitmap.CompressFormat setFormatByName(String format) {
        // Names must match exactly in upper case; "png" or any other value leaves the format
        // unchanged and returns it, and a null name throws NullPointerException from the String
        // switch.
        switch (format) {
            case "PNG":
                this.format = CompressFormat.PNG;
                break;
            case "JPEG":
                this.format = CompressFormat.JPEG;
                break;
            case "WEBP":
                this.format = CompressFormat.WEBP;
                break;
            default:
        }
        return this.format;
    }

    public int getQuality() {
        return quality;
    }

    public String getMimeType() {
        switch (format) {
            case PNG:
                return "image/png";
            case WEBP:
                return "image/webp";
            default:
                return "image/jpeg";
        }
    }

    @Nullable
    public Uri getOutputUri() {
        return outputUri;
    }

    public CompressFormat getFormat() {
        return format;
    }

    public PhotoSize getSize() {
        return size;
    }

    public boolean isKeepExif() {
        return keepExif;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setKeepExif(boolean keepExif) {
        this.keepExif = keepExif;
    }

    public void setOutputUri(@Nullable Uri outputUri) {
        this.outputUri = outputUri;
    }

    public void setFormat(Bitmap.CompressFormat compressFormat) {
        format = compressFormat;
    }

    /**
     * 设置保存的分辨率
     *
     * @param width
     * @param height
     */
    public void setPhotoSize2(int width, int height) {
        // Changes the width and height of the selected enum constant itself, so every SaveConfig
        // using that preset, and later selectSize calls returning it, see the new values.
        size.setPhotoSize(width, height);
    }

    /**
     * w 大于1080且 1166400 / w2 不大于 w1 时返回1080，否则返回720
     */
    public int pickSizeLimit(int w, float w1, float w2) {
        // With w 2000, w1 600 and w2 2000, 583.2 is not above 600, so 1080 is returned; with w2
        // 1000, 1166.4 is above 600, giving 720. A w2 of 0 divides to Infinity and yields 720, and
        // any w up to 1080 yields 720.
        int size = 720;
        boolean bl = false;
        if (w > 1080) {
            if (!((1166400.0f / w2) > w1)) {
                bl = true;
            }
            if (bl) {
                size = 1080;
            }
        }
        return size;
    }


    public enum PhotoSize {
        P720(720, 720),
        P1024(1024, 1024),
        P1080(1080, 1080),
        P1660(1660, 1660),
        P1920(1920, 1920),
        P2048(2048, 2048),
        P3200(3200, 3200),
        P4096(4096, 4096),
        ;

        private int width;
        private int height;

        PhotoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Scales the preset to the collage ratio and returns the pair as (height, width). With
         * P1080 and ratio 2, width stays 1080 and height becomes 2160, giving (2160, 1080). With
         * ratio 0.5, width becomes 1080 / 0.5 = 2160 and height stays 1080, giving (1080, 2160).
         */
        public Pair<Integer, Integer> convert(Collage collage) {
            float ratio = collage.ratio();
            int i = 1;
            // Here height is still the field, because the local height is declared only on the
            // next line; a ratio of 0 divides to Infinity, which casts to Integer.MAX_VALUE.
            int width = ratio > 1.0F ? this.width : (int) ((float) height * i / ratio);
            int height = ratio > 1.0F ? (int) ((float) width * ratio) : this.height;
            return new Pair<>(height, width);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setPhotoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
