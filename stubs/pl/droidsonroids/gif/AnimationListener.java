// Stand-in for the android-gif-drawable library (its JNI decoder does not load on the JVM): callback at the end of each GIF loop.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
