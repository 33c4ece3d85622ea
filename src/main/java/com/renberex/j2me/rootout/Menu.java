/*
 * Shows an implicit List with Start, Help and Exit, not the Form itself. Any command on the list,
 * OK or an implicit selection, reads the highlighted index and sends the matching message to
 * RootOut; when nothing is selected the index is -1 and no message is sent.
 */
package com.renberex.j2me.rootout;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class Menu extends Form implements CommandListener {
    private List            menuList;
    private RootOut         parent;
    private Command         okCommand;
    
    public Menu( RootOut p) {
        super("RootOut");
        
        parent = p;
        
        menuList = new List("RootOut", List.IMPLICIT);
        menuList.append("Start", null);
        menuList.append("Help", null);
        menuList.append("Exit", null);
        
        okCommand = new Command("OK", Command.SCREEN, 1);
        menuList.setCommandListener(this);
        menuList.addCommand( okCommand );
    }
    
    public void show() {
        parent.display.setCurrent(menuList);
    }
    
    public void commandAction( Command c, Displayable s) {
        int sel = menuList.getSelectedIndex();

        if( sel == 0)
            parent.sendMessage( parent.MSG_STARTGAME);
        else if( sel == 1)
            parent.sendMessage( parent.MSG_SHOWHELP);
        else if( sel == 2)
            parent.sendMessage( parent.MSG_EXITGAME);
    }
}
