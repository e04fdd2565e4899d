/*
 * Stand-in for the programme-guide library's tv.data.ProgramUpdateListener: a listener a
 * ProgramManager keeps per channel. The app only stores and removes such listeners.
 */
package tv.data;

public interface ProgramUpdateListener {
}
