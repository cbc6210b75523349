package sk.torvevel.bkpi.generator;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A very simple text writer based on PrintWriter that is able to indent
 * output when writing text-based files that are formatted by indentation.
 *
 */
public class JavaWriter extends PrintWriter
{

    private int indent;

    public JavaWriter(Writer out)
    {
        super(out);
    }

    @Override
    public PrintWriter printf(String format, Object... args)
    {
        // Only printf and println indent. print writes at the current column, so a line built from
        // several print calls is indented once by whatever call starts it.
        doIndent();
        return super.printf(format, args);
    }

    @Override
    public void println(String s)
    {
        doIndent();
        super.println(s);
    }

    @Override
    public void println(boolean x)
    {
        doIndent();
        super.println(x);
    }

    @Override
    public void println(double x)
    {
        doIndent();
        super.println(x);
    }

    @Override
    public void println(int x)
    {
        doIndent();
        super.println(x);
    }

    @Override
    public void println(float x)
    {
        doIndent();
        super.println(x);
    }

    @Override
    public void println(long x)
    {
        doIndent();
        super.println(x);
    }

    @Override
    public void println(char x)
    {
        doIndent();
        super.println(x);
    }

    @Override
    public void println(char[] x)
    {
        doIndent();
        super.println(x);
    }

    @Override
    public void println(Object x)
    {
        doIndent();
        super.println(x);
    }

    /**
     * Increase indentation for the following written code snippets until
     * unindent() method is called.
     */
    public void indent()
    {
        indent++;
    }

    /**
     * Reduce indentation to the previous state after indent() was called.
     */
    public void unindent()
    {
        // Clamped at zero, so an extra unindent has no effect instead of making the level
        // negative.
        if (indent > 0)
        {
            indent--;
        }
    }

    /*
     * Write the indentation string for the current level.
     */
    public void doIndent()
    {
        for (int i = 0; i < indent; i++)
        {
            super.print("    ");
        }
    }

    /**
     * Get indentation string for specific indentation level.
     */
    public static String indent(int indent)
    {
        String string = "";
        for (int i = 0; i < indent; i++)
        {
            // Four spaces per level, the same unit that doIndent writes.
            string += "    ";
        }
        return string;
    }
}
