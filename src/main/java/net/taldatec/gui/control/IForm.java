package net.taldatec.gui.control;

/**
 * A form: a panel that GDesktopPane opens in an internal frame.
 */
public interface IForm {
}
