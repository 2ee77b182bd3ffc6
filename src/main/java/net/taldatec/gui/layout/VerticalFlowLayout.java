/*
 * Lays out the visible children of a container in one column. The two size queries add up child
 * heights and take the widest child. layoutContainer places each child at its preferred height and
 * stretches it to the container's inner width.
 */
package net.taldatec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible children from top to bottom, each at its preferred height and the full width
 * of the container.
 */
public class VerticalFlowLayout implements LayoutManager {

   /**
    * Keeps no per-component state, because the children are read from the container on every call.
    */
   public void addLayoutComponent(String name, Component comp) {
   }

   public void removeLayoutComponent(Component comp) {
   }

   public Dimension preferredLayoutSize(Container parent) {
      return size(parent, true);
   }

   public Dimension minimumLayoutSize(Container parent) {
      return size(parent, false);
   }

   /**
    * Example: insets of 5 on each side and two children of 100x20 and 80x30 give 110x60. Hidden
    * children count for nothing.
    */
   private Dimension size(Container parent, boolean preferred) {
      Insets in = parent.getInsets();
      int w = 0;
      int h = 0;
      for (Component c : parent.getComponents()) {
         if (c.isVisible()) {
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            w = Math.max(w, d.width);
            h += d.height;
         }
      }
      return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
   }

   /**
    * Uses preferred heights even when the container is shorter than their sum. Children past the
    * bottom edge are placed there anyway.
    */
   public void layoutContainer(Container parent) {
      Insets in = parent.getInsets();
      int y = in.top;
      for (Component c : parent.getComponents()) {
         if (c.isVisible()) {
            int h = c.getPreferredSize().height;
            c.setBounds(in.left, y, parent.getWidth() - in.left - in.right, h);
            y += h;
         }
      }
   }

}
