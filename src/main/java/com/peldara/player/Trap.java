/*
 * Shows errors to the user in a modal dialog with no parent window; in debug builds the stack
 * trace or message also goes to standard error.
 */
package com.peldara.player;

import javax.swing.JOptionPane;

public class Trap {
    
    public static void display(Exception e)
    {
        display(e, "");
    }
    
    public static void display(Exception e, String message)
    {
        if(BuildOptions.isDebugBuild()){
            e.printStackTrace();
        }
        
        // With an empty message, as display(e) passes, the dialog opens with a blank line.
        String output = message + "\n" + e.toString();
        JOptionPane.showMessageDialog(null, output);
    }
       
    public static void display(String message)
    {
        if(BuildOptions.isDebugBuild()){
            System.err.println(message);
        }
         
        JOptionPane.showMessageDialog(null, message);
    }
}
