package net.mibetix.pos.app.controls;

import javax.swing.Icon;

/**
 * An entry of a GFormList: the form class it opens, with the parameter, key and title the form is
 * opened with.
 */
public class FormAction {

   private final String key;

   private final Icon   icon;

   private final String formClassName;

   private final String title;

   private final Object parameter;

   /**
    * @param group the group the entry belongs to (the tool's name, or "nav" for a table); not shown
    * @param key unique per entry; an open form with this key is brought to the front
    */
   public FormAction(String group, String key, Icon icon, String formClassName, String title, Object parameter) {
      this.key = key;
      this.icon = icon;
      this.formClassName = formClassName;
      this.title = title;
      this.parameter = parameter;
   }

   public String getKey() {
      return key;
   }

   public Icon getIcon() {
      return icon;
   }

   public String getFormClassName() {
      return formClassName;
   }

   public String getTitle() {
      return title;
   }

   public Object getParameter() {
      return parameter;
   }

}
