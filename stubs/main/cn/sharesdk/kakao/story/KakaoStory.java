/*
 * Stand-in for the vendor's share SDK (not served here): the name of the KakaoStory platform.
 */
package cn.sharesdk.kakao.story;

public class KakaoStory {
    public static final String NAME = "KakaoStory";
}
