/*
 * Builds share content from a string resource found by name at run time, with the given name
 * formatted into it.
 */
package com.mobi.controler.tools.content;

import android.content.Context;

import com.mobi.controler.tools.spread.data.ShareContent;
import com.mobi.res.ResUtil;

public class ShareContentBuilder {

    private final Context context;

    public ShareContentBuilder(Context context) {
        this.context = context;
    }

    /**
     * 以key对应的文字资源建立分享内容，name填入其中
     */
    public ShareContent build(String key, String name) {
        // A key with no matching string resource resolves to id 0, and getString then throws
        // Resources.NotFoundException.
        return new ShareContent(context.getString(ResUtil.getStringId(context, key), name));
    }
}
