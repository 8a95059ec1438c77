/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.util;

/**
 * Compression of a handle file: none, gzip (LZW) or the JSR2000 form, which the stand-in does not read.
 */
public enum ArdenFileCompression
{
    NONE, LZW, JSR2000;
}
