package pl.droidsonroids.gif;

public final class r {

    public static final class a_2 {
        public static final int freezesAnimation = 2130772186;
        public static final int gifSource = 2130772184;
        public static final int isOpaque = 2130772185;
    }

    public static final class b_2 {

        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int[] GifTextureView = {
			a_2.gifSource, a_2.isOpaque
		};
        public static final int[] GifView = {
			a_2.freezesAnimation, 2130772187, 2130772188
		};
    }

}
