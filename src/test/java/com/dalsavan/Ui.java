package com.dalsavan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Test helper: does on the event thread what a user does in the Jarman window, and answers from
 * the test thread the modal dialogs (file choosers, option panes) that this opens.
 */
class Ui {

    /** The time given to the entries that zip() writes (even seconds, as zip keeps them). */
    static final long TIME=new GregorianCalendar(2020,0,2,3,4,6).getTimeInMillis();

    /** Starts r on the event thread; get() on the result waits for it to end. */
    static FutureTask later(Runnable r){
        FutureTask t=new FutureTask(r,null);
        EventQueue.invokeLater(t);
        return t;
    }

    /** Runs r on the event thread and waits for it. */
    static void now(Runnable r) throws Exception{
        EventQueue.invokeAndWait(r);
    }

    /** The menu item with this label in the frame's menu bar. */
    static MenuItem item(Frame f,String label){
        MenuBar bar=f.getMenuBar();
        for(int m=0;m<bar.getMenuCount();m++){
            Menu menu=bar.getMenu(m);
            for(int i=0;i<menu.getItemCount();i++){
                if(label.equals(menu.getItem(i).getLabel())) return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item "+label);
    }

    /** Clicks the enabled menu item with this label: fires its listeners on the event thread. */
    static FutureTask click(Frame f,String label){
        final MenuItem item=item(f,label);
        if(!item.isEnabled()) throw new AssertionError(label+" is disabled");
        return later(new Runnable(){
            public void run(){
                ActionListener[] ls=item.getActionListeners();
                for(int j=0;j<ls.length;j++){
                    ls[j].actionPerformed(new ActionEvent(item,ActionEvent.ACTION_PERFORMED,item.getActionCommand()));
                }
            }
        });
    }

    /** Clicks the button on the event thread. */
    static FutureTask click(final AbstractButton b){
        return later(new Runnable(){
            public void run(){
                b.doClick(0);
            }
        });
    }

    /** Right-clicks the table and chooses the popup item with this text. */
    static FutureTask popup(final JTable t,String text) throws Exception{
        now(new Runnable(){
            public void run(){
                t.dispatchEvent(new MouseEvent(t,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),0,5,5,1,true,MouseEvent.BUTTON3));
            }
        });
        JPopupMenu menu=(JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
        MenuSelectionManager.defaultManager().clearSelectedPath();
        return click(button(menu,text));
    }

    /** Presses a key on the table: its key listeners get the KEY_PRESSED event. */
    static FutureTask key(final JTable t,final int code,final char c){
        return later(new Runnable(){
            public void run(){
                KeyEvent e=new KeyEvent(t,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),0,code,c);
                KeyListener[] ls=t.getKeyListeners();
                for(int i=0;i<ls.length;i++) ls[i].keyPressed(e);
            }
        });
    }

    /** Types the value into the table's cell editor and ends the edit, as Enter does. */
    static FutureTask edit(final JTable t,final int row,final int col,final String value){
        return later(new Runnable(){
            public void run(){
                t.editCellAt(row,col);
                ((JTextField)t.getEditorComponent()).setText(value);
                t.getCellEditor().stopCellEditing();
            }
        });
    }

    /** Selects these rows of the table. */
    static void select(final JTable t,final int first,final int last) throws Exception{
        now(new Runnable(){
            public void run(){
                t.setRowSelectionInterval(first,last);
            }
        });
    }

    /** Selects the tree node whose path reads like "[./, com, x, 2 files..]". */
    static void select(final JTree t,String path) throws Exception{
        final int row=paths(t).indexOf(path);
        if(row<0) throw new AssertionError("no tree path "+path);
        now(new Runnable(){
            public void run(){
                t.setSelectionRow(row);
            }
        });
    }

    /** The paths of all tree nodes, each folder expanded, top to bottom. */
    static Vector paths(final JTree t) throws Exception{
        final Vector v=new Vector();
        now(new Runnable(){
            public void run(){
                for(int i=0;i<t.getRowCount();i++){
                    t.expandRow(i);
                    v.addElement(t.getPathForRow(i).toString());
                }
            }
        });
        return v;
    }

    /** The table's rows as "name|folder", joined by "; ". */
    static String rows(JTable t){
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<t.getRowCount();i++){
            if(i>0) sb.append("; ");
            sb.append(t.getValueAt(i,0)).append('|').append(t.getValueAt(i,4));
        }
        return sb.toString();
    }

    /** All components of this kind in c, c included, top to bottom. */
    static Vector all(Component c,Class kind){
        Vector v=new Vector();
        if(kind.isInstance(c)) v.addElement(c);
        if(c instanceof Container){
            Component[] cs=((Container)c).getComponents();
            for(int i=0;i<cs.length;i++) v.addAll(all(cs[i],kind));
        }
        return v;
    }

    /** The first component of this kind in c, c included, or null. */
    static Component find(Component c,Class kind){
        Vector v=all(c,kind);
        return v.isEmpty()?null:(Component)v.elementAt(0);
    }

    /** The texts of all AWT labels in c. */
    static Vector labels(Container c){
        Vector v=all(c,Label.class);
        for(int i=0;i<v.size();i++) v.setElementAt(((Label)v.elementAt(i)).getText(),i);
        return v;
    }

    /** The button or menu item with this text in c. */
    static AbstractButton button(Container c,String text){
        Vector v=all(c,AbstractButton.class);
        for(int i=0;i<v.size();i++){
            if(text.equals(((AbstractButton)v.elementAt(i)).getText())) return (AbstractButton)v.elementAt(i);
        }
        throw new AssertionError("no button "+text);
    }

    /** Waits up to ten seconds for a showing dialog that holds a component of this kind. */
    static Component showing(Class kind) throws InterruptedException{
        for(int n=0;n<200;n++){
            Window[] ws=Window.getWindows();
            for(int i=0;i<ws.length;i++){
                if(!(ws[i] instanceof Dialog) || !ws[i].isShowing()) continue;
                Component c=find(ws[i],kind);
                if(c!=null) return c;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with "+kind.getName());
    }

    /** The title of the dialog that holds c. */
    static String title(Component c){
        return ((Dialog)SwingUtilities.getWindowAncestor(c)).getTitle();
    }

    /** Goes to this folder in the showing file chooser, as a user does; gives the folder it shows then. */
    static File go(final File dir) throws Exception{
        final JFileChooser fc=(JFileChooser)showing(JFileChooser.class);
        now(new Runnable(){
            public void run(){
                fc.setCurrentDirectory(dir);
            }
        });
        return fc.getCurrentDirectory();
    }

    /** Approves these files in the showing file chooser; gives its title. */
    static String choose(File[] files) throws Exception{
        return answer(files,true);
    }

    /** Highlights f in the showing file chooser, then presses Cancel. */
    static void cancel(File f) throws Exception{
        answer(new File[]{f},false);
    }

    private static String answer(final File[] files,final boolean approve) throws Exception{
        final JFileChooser fc=(JFileChooser)showing(JFileChooser.class);
        String title=title(fc);
        if(fc.isMultiSelectionEnabled()){
            // as a user does, go to the folder first: its listing, loaded later, clears the selection
            go(files[0].getParentFile());
            for(int n=0;n<200 && !((BasicFileChooserUI)fc.getUI()).getModel().contains(files[0]);n++) Thread.sleep(50);
        }
        now(new Runnable(){
            public void run(){
                if(fc.isMultiSelectionEnabled()) fc.setSelectedFiles(files);
                else fc.setSelectedFile(files[0]);
                if(approve) fc.approveSelection();
                else fc.cancelSelection();
            }
        });
        return title;
    }

    static String choose(File f) throws Exception{
        return choose(new File[]{f});
    }

    /** Answers the showing option pane with this value (JOptionPane.YES_OPTION etc.); gives "title: message". */
    static String press(final int value) throws Exception{
        final JOptionPane p=(JOptionPane)showing(JOptionPane.class);
        String s=title(p)+": "+p.getMessage();
        now(new Runnable(){
            public void run(){
                p.setValue(new Integer(value));
            }
        });
        return s;
    }

    /** Closes the window that holds c with its close box. */
    static void close(final Component c) throws Exception{
        now(new Runnable(){
            public void run(){
                Window w=SwingUtilities.getWindowAncestor(c);
                w.dispatchEvent(new WindowEvent(w,WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /** Disposes every window, so that a failed test leaves no modal dialog behind. */
    static void closeAll() throws Exception{
        now(new Runnable(){
            public void run(){
                Window[] ws=Window.getWindows();
                for(int i=0;i<ws.length;i++) if(ws[i].isShowing()) ws[i].dispose();
            }
        });
    }

    /** Writes a zip file with these entries, given as name, text, name, text... */
    static File zip(File f,String[] entries) throws IOException{
        ZipOutputStream out=new ZipOutputStream(new FileOutputStream(f));
        for(int i=0;i<entries.length;i+=2){
            ZipEntry e=new ZipEntry(entries[i]);
            e.setTime(TIME);
            out.putNextEntry(e);
            out.write(entries[i+1].getBytes("UTF-8"));
        }
        out.close();
        return f;
    }

    /** The entries of a zip file as "name=text", joined by "; ". */
    static String list(File f) throws IOException{
        ZipFile z=new ZipFile(f);
        StringBuffer sb=new StringBuffer();
        Enumeration e=z.entries();
        while(e.hasMoreElements()){
            ZipEntry entry=(ZipEntry)e.nextElement();
            if(sb.length()>0) sb.append("; ");
            sb.append(entry.getName()).append('=').append(text(z.getInputStream(entry)));
        }
        z.close();
        return sb.toString();
    }

    static String text(File f) throws IOException{
        return text(new FileInputStream(f));
    }

    static String text(InputStream in) throws IOException{
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        byte[] buf=new byte[4096];
        int n;
        while((n=in.read(buf))>0) out.write(buf,0,n);
        in.close();
        return out.toString("UTF-8");
    }
}
