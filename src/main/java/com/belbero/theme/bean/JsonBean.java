package com.belbero.theme.bean;

import java.util.List;

/**
 * The theme server's reply to the theme list request.
 */
public class JsonBean {

    public List<ThemeBean> data;

    /**
     * Field names match the JSON keys of the reply, as in the cached previews_json of the tests.
     */
    public static class ThemeBean {
        public int id;
        /** Google Play package id of the theme */
        public String googlePlayUrl;
        public String previewUrl;
        public String logoUrl;
    }
}
