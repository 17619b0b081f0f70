package pl.droidsonroids.gif;

public final class R {

    public static final class attr {
        public static final int freezesAnimation = 2130772186;
        public static final int gifSource = 2130772184;
        public static final int isOpaque = 2130772185;
    }

    public static final class styleable {

        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int[] GifTextureView = {
			attr.gifSource, attr.isOpaque
		};
        public static final int[] GifView = {
			attr.freezesAnimation, 2130772187, 2130772188
		};
    }

}
