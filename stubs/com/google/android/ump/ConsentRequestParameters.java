// Stand-in for Google's consent request parameters (UMP): the game sets none.
package com.google.android.ump;

public class ConsentRequestParameters {
    /**
     * No setters, unlike UMP's builder.
     */
    public static class Builder {
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
