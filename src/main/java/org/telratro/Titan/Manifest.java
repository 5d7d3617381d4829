/*
 * Holds the fully qualified name of a custom permission used for JPush messages, as a string
 * constant.
 */
package org.telratro.Titan;

public final class Manifest
{
    public final static class permission
    {
        public static final java.lang.String JPUSH_MESSAGE = "org.telratro.Titan.permission.JPUSH_MESSAGE";
    }
}
