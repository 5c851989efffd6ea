package co.kr.ixmenex.frnz;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Holds the custom permission name used for C2D messaging.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="co.kr.ixmenex.frnz.permission.C2D_MESSAGE";
    }
}
