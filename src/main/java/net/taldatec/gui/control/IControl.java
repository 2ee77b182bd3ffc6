package net.taldatec.gui.control;

/**
 * A component that shows texts in the current language; GLanguage.updateCascade reaches it.
 */
public interface IControl {

   void updateLanguage(GLanguage language);

}
