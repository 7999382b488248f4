// Stand-in for the Polaris host API: the host's ThreadLogger, handing its lines on to java.util.logging.
package com.cydavik.ccnoc.common.java;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger per class with a per-thread stack of prefixes; each line carries the top prefix.
 */
public class ThreadLogger {
	private static final ThreadLocal<Deque<String>> s_prefixes = ThreadLocal.withInitial(ArrayDeque::new);

	private final Logger m_logger;

	private ThreadLogger(Logger logger) {
		m_logger = logger;
	}

	public static ThreadLogger getLogger(Class<?> clazz) {
		return new ThreadLogger(Logger.getLogger(clazz.getName()));
	}

	public static void pushPrefix(String prefix) {
		s_prefixes.get().push(prefix);
	}

	public static void popPrefix() {
		s_prefixes.get().poll();
	}

	public boolean isDebugEnabled() {
		return m_logger.isLoggable(Level.FINE);
	}

	public boolean isTraceEnabled() {
		return m_logger.isLoggable(Level.FINEST);
	}

	public void trace(String message) { log(Level.FINEST, message, null, null); }
	public void trace(String message, Object[] args) { log(Level.FINEST, message, args, null); }
	public void trace(String message, Throwable t) { log(Level.FINEST, message, null, t); }
	public void debug(String message) { log(Level.FINE, message, null, null); }
	public void debug(String message, Object[] args) { log(Level.FINE, message, args, null); }
	public void info(String message) { log(Level.INFO, message, null, null); }
	public void info(String message, Object[] args) { log(Level.INFO, message, args, null); }
	public void info(String message, Throwable t) { log(Level.INFO, message, null, t); }
	public void warn(String message) { log(Level.WARNING, message, null, null); }
	public void warn(String message, Object[] args) { log(Level.WARNING, message, args, null); }
	public void warn(String message, Throwable t) { log(Level.WARNING, message, null, t); }
	public void error(String message) { log(Level.SEVERE, message, null, null); }
	public void error(String message, Object[] args) { log(Level.SEVERE, message, args, null); }
	public void error(String message, Throwable t) { log(Level.SEVERE, message, null, t); }
	public void fatal(String message) { log(Level.SEVERE, message, null, null); }

	private void log(Level level, String message, Object[] args, Throwable t) {
		if (!m_logger.isLoggable(level)) {
			return;
		}
		String text = args == null ? message : MessageFormat.format(message, args);
		String prefix = s_prefixes.get().peek();
		m_logger.log(level, prefix == null ? text : "[" + prefix + "] " + text, t);
	}
}
