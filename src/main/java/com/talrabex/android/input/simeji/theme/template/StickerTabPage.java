package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;

/**
 * The Stickers tab: the Themes tab's behaviour over the list server's "stickers" list.
 */
public class StickerTabPage extends ThemeTabPage {
    public StickerTabPage(Context context, NoInterceptTouchEventCallbck interceptCallback) {
        // "stickers" is appended to the list server URL. Tapped entries open store pages, as on
        // the Themes tab.
        super(context, interceptCallback, "stickers");
    }
}
