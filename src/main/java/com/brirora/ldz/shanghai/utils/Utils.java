/*
 * Stateless static helpers used across screens: input checks, network and screen queries, date
 * arithmetic, photo reading and reshaping, and a Glide circle crop. The only shared state is the
 * last-click time behind isFastDoubleClick.
 */
package com.brirora.ldz.shanghai.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers: checks of what the user types, the network, photos and small conversions.
 */
public class Utils {

    /**
     * Shared by every caller of isFastDoubleClick, so a tap on one button can mark a tap on
     * another as too fast.
     */
    private static long lastClickTime;

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte from printing sign-extended, and %02x
                // pads 0x0a to 0a, giving 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are wrapped, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isTabletDevice(Context context) {
        // Large and xlarge screens count as tablets; the size bits are masked off from the other
        // screenLayout flags first.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 密码为6-18位 */
    public static boolean isPwd(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 18;
    }

    /** 11位手机号 */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit: a 1 then ten digits, so 13800000000 passes and a
        // 12-digit number fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** 6-18个字符 */
    public static boolean isUsername(String name) {
        return name != null && name.length() >= 6 && name.length() <= 18;
    }

    /** 2-4个汉字 */
    public static boolean isRealname(String name) {
        // Only characters in U+4E00..U+9FA5 count, so a name with a middle dot or Latin letters
        // fails.
        return name != null && name.matches("[\\u4e00-\\u9fa5]{2,4}");
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** True when the last click was under half a second ago. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        // The time is stored even on a fast click, so steady taps 400 ms apart all count as fast.
        lastClickTime = now;
        return fast;
    }

    public static DisplayMetrics getScreenWH(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Days from today until the given yyyy-MM-dd date. */
    public static int differentDays(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date end = format.parse(date);
            // Formatting now and parsing it back drops the time of day, so the division by a day's
            // milliseconds gives whole days; e.g. tomorrow gives 1 and yesterday -1, and an
            // unparsable date gives 0.
            Date today = format.parse(format.format(new Date()));
            return (int) ((end.getTime() - today.getTime()) / (24L * 3600 * 1000));
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The photo a camera (request code 1, a thumbnail in the "data" extra) or the gallery (2, a
     * content URI) returned; null when there is none.
     */
    public static Bitmap getPhoto(int requestCode, Intent data, Context context) {
        if (data == null) {
            return null;
        }
        // Any other request code, or a camera reply without a Bitmap in "data", falls through to
        // the content URI.
        if (requestCode == 1 && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) data.getExtras().get("data");
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The centred square of the bitmap, scaled to size x size. */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: a 400x300 bitmap gives edge 300 and a crop starting at
        // x=50, y=0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /** The bitmap as a JPEG in Base64. */
    public static String getBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP gives a single line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Glide transformation that crops an image to a circle (avatars). */
    public static class CircleTransform extends BitmapTransformation {

        public CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            Bitmap squared = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2,
                    (toTransform.getHeight() - size) / 2, size, size);
            // The squared image is painted as a shader onto a fresh ARGB_8888 bitmap, so the
            // pixels outside the circle stay transparent.
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            new Canvas(result).drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide keys its cache on this id, so changing how the circle is drawn calls for a new
            // id.
            return "CircleTransform";
        }
    }
}
