/*
 * Wraps a java.util.logging Logger looked up by name and passes fine, finest, info and warning
 * messages through unchanged. Both throwing methods log at WARNING with the stack trace: one uses
 * the exception's own text as the message, the other uses "class : message".
 */
package com.me.opstor.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SANLogger {
    private Logger logger;

    public SANLogger(String name) {
        logger = Logger.getLogger(name);
    }

    public void fine(String message) {
        logger.fine(message);
    }

    public void finest(String message) {
        logger.finest(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warning(String message) {
        logger.warning(message);
    }

    public void throwing(Throwable e) {
        logger.log(Level.WARNING, e.toString(), e);
    }

    public void throwing(String className, String message, Throwable e) {
        logger.log(Level.WARNING, className + " : " + message, e);
    }
}
