package Upstream.MolCT;

import java.io.IOException;
import java.io.Writer;

/**
 * This interface isolates the user specific atom manager class 
 * which is attached to atoms accessible via atc_manager field.
 * This class is intended for the application specific additional 
 * user attributes and methods.
 *
 */

public interface AtcManagerInterface {

    /**
     * Add this manager to its owing atom
     */
    public void add(Object o);

    /**
     * Raw string representation of this manager.
     * @return text representation of the class
     */
    public String asString();

    /**
     * Write the manager's output to the given sink.
     * @param indent indentation
     * @param cmd command string
     * @param sink output writer
     * @param arg auxiliary data
     */
    public void writeAssembleOutput(int indent, String cmd, Writer sink, Object arg) throws IOException;

    /**
     * Compare user's AtcManagerInterface
     */
    public boolean isSame(Object o);

    /**
     * MolCT should clone atc_manager of atoms
     */
    public Object clone();
} // AtcManagerInterface
