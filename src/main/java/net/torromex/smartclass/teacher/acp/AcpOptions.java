/*
 * Holds the permission names one request checks, made through Builder and read by Acp.request
 * through getPermissions.
 */
package net.torromex.smartclass.teacher.acp;

/**
 * What a permission request asks for.
 */
public class AcpOptions {
    private final String[] mPermissions;

    private AcpOptions(String[] permissions) {
        mPermissions = permissions;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public static class Builder {
        /**
         * Starts empty, so a build without setPermissions gives a request that Acp answers with
         * onGranted at once.
         */
        private String[] mPermissions = new String[0];

        public Builder setPermissions(String... permissions) {
            // The varargs array is kept as passed, not copied.
            mPermissions = permissions;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(mPermissions);
        }
    }
}
