/*
 * Shows modal Swing dialogs for a yes/no confirmation, a choice from a list and an
 * observer/operator login, and switches the frame's cursor. operatorLogin builds a grid panel,
 * installs a custom tab order over its six text fields, and calls itself again after empty input
 * or a declined exit. It returns an array of zero, one or two NeliotaOperator objects.
 */
package esa.neliota.external;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NeliotaGUI extends JFrame
{

    ////////// General Fonts Definition, it is used in different interface for different purposes
    private static final Font fntLogin = new Font("Tahoma", Font.PLAIN, 18);

    /**
     * There are two custom buttons, with "No" as the default. Only "Yes" (index 0) gives true;
     * "No" (1) or closing the dialog (-1) gives false.
     */
    public static boolean isConfirmed(String strHead, String strMess)
    {
        boolean isConfirmed = false;
        String[] ObjButtons =
        { "Yes", "No" };
        int PromptResult = JOptionPane.showOptionDialog(null, strMess, strHead, JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null, ObjButtons, ObjButtons[1]);
        isConfirmed = PromptResult == 0;
        return isConfirmed;
    }

    /**
     * Returns the combo's selected index only when OK is pressed; cancel or closing returns -1.
     * For example, with options {"a","b"} and "b" picked, OK returns 1.
     */
    public static int chooseOption(String[] options, String message, String title)
    {
    	int ans = -1;
        JLabel lbl = new JLabel(message);
        JComboBox<String> combo = new JComboBox<String>(options);

        JPanel pnl = new JPanel();
        pnl.add(lbl);
        pnl.add(combo);

        int result = JOptionPane.showConfirmDialog(null, pnl, title, JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION)
        {
        	ans = combo.getSelectedIndex();
        }
        
        return ans;
    }
    
    /**
     * Shows the login dialog asking for the observer information and optional
     * operator information, and returns the entered persons.
     */
    public static NeliotaOperator[] operatorLogin()
    {
        NeliotaOperator observ = null, oper = null;
        JPanel pnl = new JPanel();
        // Four rows of four cells: the sixteen components added below fill it row by row. Observer
        // label/field pairs go on the left and operator pairs on the right.
        pnl.setLayout(new GridLayout(4,4));

        // Observers
        int size = 15;
        final JTextField txtName = new JTextField(size);
        final JTextField txtSurname = new JTextField(size);
        final JTextField txtMail = new JTextField(size);

        final JLabel lblName = new JLabel("Name");
        final JLabel lblSurname = new JLabel("Surname");
        final JLabel lblMail = new JLabel("e-mail address");

        lblName.setFont(fntLogin);
        lblSurname.setFont(fntLogin);
        lblMail.setFont(fntLogin);

        txtName.setFont(fntLogin);
        txtSurname.setFont(fntLogin);
        txtMail.setFont(fntLogin);

        // Operator
        final JTextField txtName_oper = new JTextField(size);
        final JTextField txtSurname_oper = new JTextField(size);
        final JTextField txtMail_oper = new JTextField(size);

        final JLabel lblName_oper = new JLabel("Name");
        final JLabel lblSurname_oper = new JLabel("Surname");
        final JLabel lblMail_oper = new JLabel("e-mail address");

        lblName_oper.setFont(fntLogin);
        lblSurname_oper.setFont(fntLogin);
        lblMail_oper.setFont(fntLogin);

        txtName_oper.setFont(fntLogin);
        txtSurname_oper.setFont(fntLogin);
        txtMail_oper.setFont(fntLogin);

        final JLabel lblObs = new JLabel("Observer information");
        final JLabel lblOper = new JLabel("Optional operator information");
        lblObs.setFont(fntLogin);
        lblOper.setFont(fntLogin);

        // Adding elements step by step 

        pnl.add(lblObs);
        // Blank labels pad the header row so that each header sits in its own cell with an empty
        // neighbour.
        pnl.add(new JLabel());
        pnl.add(lblOper);
        pnl.add(new JLabel());
        pnl.add(lblName);
        pnl.add(txtName);
        pnl.add(lblName_oper);
        pnl.add(txtName_oper);
        pnl.add(lblSurname);
        pnl.add(txtSurname);
        pnl.add(lblSurname_oper);
        pnl.add(txtSurname_oper);
        pnl.add(lblMail);
        pnl.add(txtMail);
        pnl.add(lblMail_oper);
        pnl.add(txtMail_oper);
        //////////////////////
        // Customization of tab change 
        ArrayList<Component> order = new ArrayList<Component>();
        // Tab moves through all three observer fields and then the three operator fields, instead
        // of following the grid's row-by-row order.
        order.add(txtName);
        order.add(txtSurname);
        order.add(txtMail);
        order.add(txtName_oper);
        order.add(txtSurname_oper);
        order.add(txtMail_oper);
        class CustomFocusTraversalPolicy extends FocusTraversalPolicy 
        {
            // Use an ArrayList to hold the order
            // We could have used a Component[], but ArrayList makes it a little easier to manipulate
            // the order
            private final ArrayList<Component> componentOrder = new ArrayList<Component>();

            public CustomFocusTraversalPolicy(final ArrayList<Component> list) 
            {
                componentOrder.addAll(list);
            }

            @Override
            public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) 
            {
                // Wraps around: from the last field (index 5) the next is (5+1)%6 = 0, the first
                // name field. A component not in the list gives index -1, so focus moves to index
                // 0.
                return componentOrder.get((componentOrder.indexOf(aComponent) + 1) % componentOrder.size());
            }

            @Override
            public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) 
            {
                int currentIndex = componentOrder.indexOf(aComponent);
                // Moving back from the first field (index 0) goes to the last, index 5. An
                // unlisted component (-1) also maps to the last.
                return componentOrder.get(currentIndex > 0 ? currentIndex - 1 : componentOrder.size() - 1);
            }

            @Override
            public Component getFirstComponent(final Container focusCycleRoot) 
            {
                return componentOrder.get(0);
            }

            @Override
            public Component getLastComponent(final Container focusCycleRoot) 
            {
                return componentOrder.get(componentOrder.size() - 1);
            }

            @Override
            public Component getDefaultComponent(final Container focusCycleRoot) 
            {
                return getFirstComponent(focusCycleRoot);
            }
        };

        pnl.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(order));
        // Without this flag the panel's policy would not be used, because the panel is not a focus
        // cycle root.
        pnl.setFocusTraversalPolicyProvider(true);
        ////////////
        //Show the dialog and continue with the setup process
        int res = JOptionPane.showConfirmDialog(null, pnl, "Observer Login", JOptionPane.OK_CANCEL_OPTION);

        if (res == JOptionPane.OK_OPTION)
        {
            String name = txtName.getText().trim();
            String surname = txtSurname.getText().trim();
            final String em = txtMail.getText().trim();
            // At least one observer field must be non-blank after trimming. Otherwise a message is
            // shown and the dialog is opened again, with empty fields, through a recursive call.
            if (name.length() == 0 && surname.length() == 0 && em.length() == 0)
            {
                JOptionPane.showMessageDialog(null, "Please enter your information in at least one of the fields.");
                return operatorLogin();
            }
            observ = new NeliotaOperator(name, surname, em);

            // For operator if it is provided
            String name_oper = txtName_oper.getText().trim();
            String surname_oper = txtSurname_oper.getText().trim();
            final String em_oper = txtMail_oper.getText().trim();
            // An operator is created only when all three operator fields are non-blank. A partly
            // filled operator section is dropped without any message.
            if (name_oper.length() > 0 && surname_oper.length() > 0 && em_oper.length() > 0)
            {
                oper = new NeliotaOperator(name_oper, surname_oper, em_oper);
            }

            if (observ == null)
            {
                return new NeliotaOperator[0];
            }
            NeliotaOperator[] opers;
            // The observer is always at index 0, and the operator, when present, at index 1.
            if (oper == null)
            {
                opers = new NeliotaOperator[1];
                opers[0] = observ;
            }
            else
            {
                opers = new NeliotaOperator[2];
                opers[0] = observ;
                opers[1] = oper;
            }

            return opers;
        }
        else
        {
            // Cancel or closing the dialog asks for confirmation. "Yes" returns an empty array;
            // any other answer reopens the login through recursion.
            boolean exit = isConfirmed("Operator login", "Are you sure you want to exit?");
            if (exit)
            {
                return new NeliotaOperator[0];
            }
            return operatorLogin();
        }
    }

    /**
     * true shows the wait cursor on this frame; false restores the default cursor.
     */
    public void setCursorProcess(boolean starts)
    {
        if (starts)
        {
            Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            this.setCursor(cursor);
        }
        else
        {
            Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            this.setCursor(cursor);
        }
    }
}
