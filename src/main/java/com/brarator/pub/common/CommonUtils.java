/*
 * Static helpers shared by screens and requests: blanking JSON nulls before parsing, turning
 * timestamp strings into milliseconds and milliseconds into relative Chinese labels, putting the
 * static current user back to visitor level, and sizing a ListView to the full height of its
 * items. Apart from the three time constants, nothing here keeps state.
 */
package com.brarator.pub.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公共工具
 */
public class CommonUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 把返回 json 里的 null 值换成 "", 后面按字符串/数字读取时不会出错
     */
    public static String requestReplaceNull(String json) {
        if (json == null) {
            return null;
        }
        // The lookahead only checks that a comma, brace or bracket follows and leaves that
        // character in place, so {"a": null, "b": 1} becomes {"a":"", "b": 1}.
        return json.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
    }

    /**
     * 按 format 解析时间字符串, 返回毫秒
     */
    public static long stringToLong(String value, String format) throws ParseException {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads; a value that does not match the format throws ParseException.
        return new SimpleDateFormat(format, Locale.CHINA).parse(value).getTime();
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss" 格式的时间, 返回毫秒
     */
    public static long getLongData(String value) throws ParseException {
        return stringToLong(value, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 相对时间: 刚刚 / N分钟前 / N小时前 / N天前 (7 天内), 更早显示 yyyy-MM-dd; 没有时间时为空
     */
    public static String getRuleTime(long time) {
        if (time <= 0) {
            return "";
        }
        // Thresholds are checked from smallest up and each quotient is truncated: 90 minutes gives
        // 1小时前, 3 days 5 hours gives 3天前. A time in the future gives a negative diff and so 刚刚.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 本地退出登录: 当前用户清回游客 (保留本地那一行); 由调用方设置新的游客 id 并保存
     */
    public static void logOut() {
        // Type 1 is the visitor level: CommentSCommentActivity only opens the reply box when the
        // type is above 1.
        CiticApplication.user.reset();
        CiticApplication.user.setType(1);
    }

    /**
     * 让嵌在 ScrollView 里的 ListView 按全部条目撑开高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // 已有宽度时按实际宽度量, 多行文字的条目才能量出真实高度
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is built fresh with no convertView, so every call costs one getView per
            // item.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The total is each item's height plus count minus one dividers plus vertical padding; 3
        // items of 100px with a 2px divider and 10px padding top and bottom give 300 + 4 + 20 =
        // 324.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
