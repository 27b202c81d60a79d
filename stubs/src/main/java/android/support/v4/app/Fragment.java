// Stand-in for the Android support library (android.support.v4), which Glide 3.7.0's
// Glide.with(...) overloads name: javac needs the class to choose with(Activity).
package android.support.v4.app;

/**
 * Has no members, unlike the support library's Fragment.
 */
public class Fragment {
}
