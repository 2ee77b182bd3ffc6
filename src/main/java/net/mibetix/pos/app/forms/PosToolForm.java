package net.mibetix.pos.app.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.taldatec.gui.control.IBase;
import net.taldatec.gui.control.IForm;

import org.jdesktop.swingx.JXPanel;

/**
 * Base of the debug tool forms: an input text, a row of buttons that each run a tool on the input,
 * and an output text showing the tool's answer or its error.
 */
abstract class PosToolForm extends JXPanel implements IForm {

   private static final long serialVersionUID = 1L;

   /** Runs on the input text and answers the text for the output. */
   protected interface Tool {
      String run(String text) throws Exception;
   }

   protected final IBase       base;

   protected final JTextArea   input      = new JTextArea(6, 60);

   protected final JScrollPane inputPane  = new JScrollPane(input);

   protected final JTextArea   output     = new JTextArea(6, 60);

   protected final JScrollPane outputPane = new JScrollPane(output);

   protected final JXPanel     buttons    = new JXPanel(new FlowLayout(FlowLayout.LEADING));

   protected PosToolForm(IBase base) {
      super(new BorderLayout());
      this.base = base;
      output.setEditable(false);
      JXPanel top = new JXPanel(new BorderLayout());
      top.add(inputPane, BorderLayout.CENTER);
      top.add(buttons, BorderLayout.SOUTH);
      add(top, BorderLayout.NORTH);
      add(outputPane, BorderLayout.CENTER);
   }

   protected void addButton(String text, Tool tool) {
      JButton b = new JButton(text);
      b.addActionListener(e -> perform(tool));
      buttons.add(b);
   }

   protected void perform(Tool tool) {
      try {
         output.setText(tool.run(input.getText()));
      }
      catch (Exception ex) {
         output.setText(ex.toString());
      }
   }

   /** The typed statement without surrounding blanks and a final ';', which JDBC does not take. */
   protected static String statement(String text) {
      return text.trim().replaceFirst(";$", "");
   }

}
