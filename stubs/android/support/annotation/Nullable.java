package android.support.annotation;

/** Stand-in for the support library's annotation. */
public @interface Nullable {}
