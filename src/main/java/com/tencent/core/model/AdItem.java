/*
 * One ad to show, known only by its image's URL.
 */
package com.tencent.core.model;

public class AdItem {
    public String imageUrl;
}
