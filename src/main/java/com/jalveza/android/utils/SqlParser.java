/*
 * Reads an SQL script asset as UTF-8 and cuts it into statements in one character scan that tracks
 * whether it is inside quotes. readAsset loads the whole text. parseSqlFile then walks it,
 * skipping comments and filling a buffer that addStatement empties at each ';' and at the end.
 */
package com.jalveza.android.utils;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SQL script asset into single statements for SQLiteDatabase.execSQL, which runs one
 * statement per call.
 */
public class SqlParser {

    /**
     * Drops "--" line comments and block comments, splits on ';' outside quoted text and returns the
     * trimmed, non-empty statements in file order.
     */
    public static List<String> parseSqlFile(String sqlFile, AssetManager assetManager) throws IOException {
        String script = readAsset(sqlFile, assetManager);
        List<String> statements = new ArrayList<>();
        StringBuilder statement = new StringBuilder();
        // Zero means outside quotes; otherwise it holds the opening character, ' or ", which must
        // be seen again to close.
        char quote = 0;
        int i = 0;

        while (i < script.length()) {
            char c = script.charAt(i);
            if (quote != 0) {
                // Inside quotes everything is kept; a doubled quote is an escaped one and reopens.
                statement.append(c);
                if (c == quote) {
                    quote = 0;
                }
                i++;
            } else if (script.startsWith("--", i)) {
                // The newline itself is not skipped: the next pass appends it, so tokens on either
                // side stay apart. With no newline, the comment runs to the end.
                int end = script.indexOf('\n', i);
                i = end < 0 ? script.length() : end;
            } else if (script.startsWith("/*", i)) {
                int end = script.indexOf("*/", i + 2);
                i = end < 0 ? script.length() : end + 2;
                statement.append(' ');
            } else if (c == ';') {
                addStatement(statement, statements);
                i++;
            } else {
                if (c == '\'' || c == '"') {
                    quote = c;
                }
                statement.append(c);
                i++;
            }
        }
        // Flushes the text after the last ';', so a script without a final semicolon still yields
        // its last statement; "a;;b" gives "a" and "b".
        addStatement(statement, statements);
        return statements;
    }

    private static void addStatement(StringBuilder statement, List<String> statements) {
        String sql = statement.toString().trim();
        if (sql.length() > 0) {
            statements.add(sql);
        }
        statement.setLength(0);
    }

    private static String readAsset(String sqlFile, AssetManager assetManager) throws IOException {
        InputStream is = assetManager.open(sqlFile);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
            return sb.toString();
        } finally {
            // The finally block closes the stream even when a read throws.
            is.close();
        }
    }
}
