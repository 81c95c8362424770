package com.ralrodex;

public class DocxHandlerException extends Exception {

	private static final long serialVersionUID = 1L;
	String msg;

    /**
     * Default Constructor
     */
    public DocxHandlerException() {
        
    }

    /**
     * Constructor
     * @param msg
     */
    public DocxHandlerException(String msg) {
        // Passing the text to super makes getMessage() return it; the msg field of this class is
        // not set.
        super(msg);
    }

    /**
     * Constructor
     * @param msg
     * @param exception
     */
    public DocxHandlerException(String msg, Throwable exception) {
        // Keeping the cause chained lets callers see the underlying I/O or parse failure in stack
        // traces.
        super(msg, exception);
        
    }
}
