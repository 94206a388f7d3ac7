/*
 * Keeps two static listener registries, one for sign-in results and one for sign-out, and
 * broadcasts each event to every registered listener. Registration is synchronized on the class.
 * Dispatch takes a synchronized snapshot and then calls the listeners without holding the lock.
 */
package com.sytedor.social;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners about Facebook sign-in and sign-out. Listeners are called on the
 * thread that reports the event.
 */
public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	/**
	 * These lists are static, so a registration lasts for the process until it is removed.
	 * contains compares with equals, so an equal listener is never added twice.
	 */
	private static final List<AuthListener> sAuthListeners = new ArrayList<AuthListener>();
	private static final List<LogoutListener> sLogoutListeners = new ArrayList<LogoutListener>();

	public static synchronized void addAuthListener(AuthListener listener) {
		if (!sAuthListeners.contains(listener))
			sAuthListeners.add(listener);
	}

	public static synchronized void removeAuthListener(AuthListener listener) {
		sAuthListeners.remove(listener);
	}

	public static synchronized void addLogoutListener(LogoutListener listener) {
		if (!sLogoutListeners.contains(listener))
			sLogoutListeners.add(listener);
	}

	public static synchronized void removeLogoutListener(LogoutListener listener) {
		sLogoutListeners.remove(listener);
	}

	// Each event walks a copy, so a listener may remove itself while being told.
	public static void onLoginSuccess() {
		for (AuthListener l : authListeners())
			l.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener l : authListeners())
			l.onAuthFail(error);
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : logoutListeners())
			l.onLogoutBegin();
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : logoutListeners())
			l.onLogoutFinish();
	}

	/**
	 * The copy is made under the lock, but the listeners run outside it, so one may register
	 * others without blocking. A listener added during dispatch is first told on the next event.
	 */
	private static synchronized List<AuthListener> authListeners() {
		return new ArrayList<AuthListener>(sAuthListeners);
	}

	private static synchronized List<LogoutListener> logoutListeners() {
		return new ArrayList<LogoutListener>(sLogoutListeners);
	}
}
