/*
 * Reports the current target as the fixed string "neoforge", whatever the caller or environment.
 */
package architectury_inject_craftwallet_common_95e9fe57ef194ddf87ccc0793788e90d_5213eaed242c3c4df4da32865b9296b58b8cddb57fe5a1c7301ea28f48418f2ecraftwallet100devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "neoforge";
    }

}
