// Stand-in for the support annotations' @Nullable (documentation only).
package android.support.annotation;

public @interface Nullable {
}
