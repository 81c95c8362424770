package com.ralrodex.example;

import com.ralrodex.spray.BookmarkSprayer;

/** Example: writes a text at a bookmark of a DOCX document that has been unzipped into a folder.
 * Arguments: extracted folder, bookmark name, text and, optionally, a style string such as "font-weight:bold".
 */
public class SprayTextExample {

    public static void main(String[] args) throws Exception {
        // Exits with status 1 before any spraying when the folder, bookmark name or text is
        // missing.
        if (args.length < 3) {
            System.err.println("Usage: SprayTextExample <extracted folder> <bookmark name> <text> [style]");
            System.exit(1);
        }
        // A fourth argument becomes the style; without one the style passed is null.
        new BookmarkSprayer().sprayText(args[0], args[1], args[2], args.length > 3 ? args[3] : null);
        System.out.println("Wrote \"" + args[2] + "\" at bookmark " + args[1]);
    }
}
