/*
 * Drives a Jarman window through the Ui helper as a user would, then checks the resulting jar
 * files, table rows and tree paths. Each action starts with Ui.click, Ui.popup, Ui.key or Ui.edit.
 * These queue the action on the event thread and return a FutureTask. The test thread then answers
 * the modal file chooser or option pane that the action opens, and only after that calls done to
 * wait for the action to end. Calling done before answering would wait out the ten-second timeout
 * while the dialog stays open. setUp writes a fresh four-entry sample jar for each test, and
 * tearDown disposes every window.
 */
package com.dalsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the Jarman window, driven as a user does: menu items, table, tree, popup and the
 * modal dialogs, answered from the test.
 */
public class JarmanTest {

    /** The entries of the sample jar that setUp writes. */
    private static final String ALL="META-INF/MANIFEST.MF=Manifest-Version: 1.0\n; T.txt=top; com/x/A.txt=a text; com/x/B.txt=b text";

    /**
     * Gives each test a new temporary folder that JUnit deletes afterwards; every jar, root and
     * extraction folder lives in it, which is why deleteAsksFirst can count its files.
     */
    @Rule
    public TemporaryFolder tmp=new TemporaryFolder();

    /**
     * Created fresh in setUp; the table and tree helpers find their components by searching this
     * window.
     */
    private Jarman frame;
    /**
     * Tests compare this jar's listing with ALL to prove that an action left it unchanged.
     */
    private File jar;

    @Before
    public void setUp() throws Exception{
        frame=new Jarman();
        // Shown before any test acts, so that the popup menu and the dialogs the window opens can
        // appear.
        frame.setVisible(true);
        // Each entry gets the fixed time Ui.TIME, which the extract test later expects on the
        // written files.
        jar=Ui.zip(new File(tmp.getRoot(),"sample.jar"),new String[]{
            "META-INF/MANIFEST.MF","Manifest-Version: 1.0\n",
            "T.txt","top",
            "com/x/A.txt","a text",
            "com/x/B.txt","b text"});
    }

    @After
    public void tearDown() throws Exception{
        // Runs even when a test fails, so a modal dialog left open cannot block the next test's
        // event thread.
        Ui.closeAll();
    }

    /**
     * The click is queued first, then the chooser it shows is approved, and only then does done
     * wait for the action.
     */
    private void open(File f) throws Exception{
        FutureTask job=Ui.click(frame,"Open");
        Ui.choose(f);
        done(job);
    }

    private static void done(FutureTask job) throws Exception{
        // An action still running after ten seconds, or one that threw, fails the test here.
        job.get(10,TimeUnit.SECONDS);
    }

    /**
     * Add Files stays disabled until a root is set this way.
     */
    private void setRoot(File root) throws Exception{
        FutureTask job=Ui.click(frame,"Set ROOT directory");
        Ui.choose(root);
        done(job);
    }

    /**
     * Writes the text as UTF-8 bytes and creates the parent folders; writing the same path again
     * replaces the content.
     */
    private File file(String path,String text) throws Exception{
        File f=new File(tmp.getRoot(),path);
        f.getParentFile().mkdirs();
        FileOutputStream out=new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * The tests read column 0 of this table as the entry name and column 4 as its folder.
     */
    private JTable table(){
        return (JTable)Ui.find(frame,JTable.class);
    }

    private JTree tree(){
        return (JTree)Ui.find(frame,JTree.class);
    }

    /**
     * Cancelling the chooser must leave the table empty. Opening the jar then lists every entry in
     * archive order, and the tree groups entries by folder under a leaf that counts them, such as
     * "2 files.." under com/x.
     */
    @Test
    public void openFillsTableAndTree() throws Exception{
        FutureTask job=Ui.click(frame,"Open");
        Ui.cancel(jar);
        done(job);
        assertEquals(0,table().getRowCount());
        open(jar);
        assertEquals("MANIFEST.MF|META-INF/; T.txt|; A.txt|com/x/; B.txt|com/x/",Ui.rows(table()));
        Vector paths=Ui.paths(tree());
        assertTrue(paths.toString(),paths.contains("[./, META-INF, 1 files..]"));
        assertTrue(paths.toString(),paths.contains("[./, 1 files..]"));
        assertTrue(paths.toString(),paths.contains("[./, com, x, 2 files..]"));
        // The path of the opened jar appears in one of the window's AWT labels.
        assertTrue(Ui.labels(frame).contains(jar.getPath()));
    }

    /**
     * Selecting the com/x leaf narrows the table to that folder's two entries, and selecting "./"
     * brings back all four.
     */
    @Test
    public void treeLeafNarrowsTableAndRootRestoresIt() throws Exception{
        open(jar);
        Ui.select(tree(),"[./, com, x, 2 files..]");
        assertEquals("A.txt|com/x/; B.txt|com/x/",Ui.rows(table()));
        Ui.select(tree(),"[./]");
        assertEquals("MANIFEST.MF|META-INF/; T.txt|; A.txt|com/x/; B.txt|com/x/",Ui.rows(table()));
    }

    /**
     * Rows 2 and 3 are A.txt and B.txt; View Text shows each one's text in a dialog titled with
     * its name, and the action ends only once that dialog is closed.
     */
    @Test
    public void viewTextShowsEntryAndClosingClearsIt() throws Exception{
        open(jar);
        Ui.select(table(),2,2);
        FutureTask job=Ui.popup(table(),"View Text");
        JTextArea text=(JTextArea)Ui.showing(JTextArea.class);
        assertEquals("View Text - A.txt",Ui.title(text));
        assertEquals("a text",text.getText());
        Ui.close(text);
        done(job);
        Ui.select(table(),3,3);
        job=Ui.popup(table(),"View Text");
        assertEquals("b text",((JTextArea)Ui.showing(JTextArea.class)).getText());
        Ui.close(text);
        done(job);
        // Ui.zip stores é as two UTF-8 bytes, so the expected string below matches only if the
        // viewer decodes those bytes the same way.
        open(Ui.zip(new File(tmp.getRoot(),"u.zip"),new String[]{"u.txt","caf\u00e9"}));
        Ui.select(table(),0,0);
        job=Ui.popup(table(),"View Text");
        // decoded in the platform's charset, with no padding
        assertEquals(new String("caf\u00e9".getBytes("UTF-8")),((JTextArea)Ui.showing(JTextArea.class)).getText());
        Ui.close(text);
        done(job);
    }

    /**
     * Extract Selected keeps each entry's folder below the folder of the chosen file, so choosing
     * out/A.txt writes out/com/x/A.txt, which carries the entry's time Ui.TIME.
     */
    @Test
    public void extractWritesEntriesWithTheirDates() throws Exception{
        open(jar);
        Ui.select(table(),2,3);
        File out=tmp.newFolder("sel");
        FutureTask job=Ui.click(frame,"Extract Selected(with Dir)");
        // Cancelling must write nothing into out.
        Ui.cancel(new File(out,"A.txt"));
        done(job);
        assertEquals(0,out.list().length);
        job=Ui.click(frame,"Extract Selected(with Dir)");
        Ui.choose(new File(out,"A.txt"));
        done(job);
        assertEquals("a text",Ui.text(new File(out,"com/x/A.txt")));
        assertEquals("b text",Ui.text(new File(out,"com/x/B.txt")));
        assertEquals(Ui.TIME,new File(out,"com/x/A.txt").lastModified());
        // The only item created directly in out is the com folder.
        assertEquals(1,out.list().length);

        out=tmp.newFolder("all");
        // Extract All writes every entry, including the manifest, even though the tree selection
        // narrows the table.
        Ui.select(tree(),"[./, com, x, 2 files..]");
        job=Ui.click(frame,"Extract All(with Dir)");
        Ui.choose(new File(out,"x"));
        done(job);
        assertEquals("Manifest-Version: 1.0\n",Ui.text(new File(out,"META-INF/MANIFEST.MF")));
        assertEquals("top",Ui.text(new File(out,"T.txt")));
        assertEquals("b text",Ui.text(new File(out,"com/x/B.txt")));

        out=tmp.newFolder("flat");
        // The table is still narrowed to com/x, so rows 0 and 1 are A.txt and B.txt; the popup
        // Extract writes them flat into the chosen folder, giving two files and no subfolder.
        Ui.select(table(),0,1);
        job=Ui.popup(table(),"Extract");
        Ui.choose(new File(out,"A.txt"));
        done(job);
        assertEquals("a text",Ui.text(new File(out,"A.txt")));
        assertEquals(Ui.TIME,new File(out,"B.txt").lastModified());
        assertEquals(2,out.list().length);
    }

    /**
     * The name ../evil.txt would resolve outside the chosen folder; the action must report an
     * IOException in a message box and write nothing, either inside out or beside it.
     */
    @Test
    public void extractRefusesEntryOutsideTheFolder() throws Exception{
        open(Ui.zip(new File(tmp.getRoot(),"evil.zip"),new String[]{"../evil.txt","evil"}));
        Ui.select(table(),0,0);
        File out=tmp.newFolder("out");
        FutureTask job=Ui.click(frame,"Extract Selected(with Dir)");
        Ui.choose(new File(out,"evil.txt"));
        assertTrue(Ui.press(JOptionPane.OK_OPTION).startsWith("java.io.IOException: Entry '../evil.txt' would be written outside"));
        done(job);
        assertFalse(new File(tmp.getRoot(),"evil.txt").exists());
        assertEquals(0,out.list().length);
    }

    @Test
    public void deleteAsksFirst() throws Exception{
        open(jar);
        Ui.select(table(),1,1);
        FutureTask job=Ui.popup(table(),"Delete");
        // Answering No must leave every entry of the jar as it was.
        assertEquals("Remove Item(s): You attempt to remove selected File(s) from Archive\nAre you sure?",Ui.press(JOptionPane.NO_OPTION));
        done(job);
        assertEquals(ALL,Ui.list(jar));

        Ui.select(table(),2,3);
        // 0x7f is the DEL character that comes with VK_DELETE.
        job=Ui.key(table(),KeyEvent.VK_DELETE,(char)0x7f);
        Ui.press(JOptionPane.YES_OPTION);
        done(job);
        assertEquals("META-INF/MANIFEST.MF=Manifest-Version: 1.0\n; T.txt=top",Ui.list(jar));
        assertEquals("MANIFEST.MF|META-INF/; T.txt|",Ui.rows(table()));
        // Only sample.jar is left in the temporary folder, so rewriting the jar leaves no extra
        // file beside it.
        assertEquals(1,tmp.getRoot().list().length);
    }

    /**
     * Editing column 0 renames the entry, and editing column 4 moves com/x/A.txt to com/y/A.txt;
     * the entries keep their order in the jar.
     */
    @Test
    public void editingNameOrFolderRenamesEntry() throws Exception{
        open(jar);
        done(Ui.edit(table(),1,0,"U.txt"));
        assertEquals("MANIFEST.MF|META-INF/; U.txt|; A.txt|com/x/; B.txt|com/x/",Ui.rows(table()));
        done(Ui.edit(table(),2,4,"com/y"));
        assertEquals("META-INF/MANIFEST.MF=Manifest-Version: 1.0\n; U.txt=top; com/y/A.txt=a text; com/x/B.txt=b text",Ui.list(jar));
        assertEquals("A.txt|com/y/",Ui.rows(table()).split("; ")[2]);
    }

    @Test
    public void addFilesStoresNamesUnderTheRoot() throws Exception{
        File root=tmp.newFolder("src");
        File a=file("src/com/x/A.class","class a");
        File b=file("src/com/x/B.class","class b");
        assertFalse(Ui.item(frame,"Add Files").isEnabled());
        setRoot(root);
        assertTrue(Ui.labels(frame).contains("Change Package ROOT '"+root.getPath()+"'"));

        File made=new File(tmp.getRoot(),"new.jar");
        // Since made does not exist yet, a second chooser titled New Archive asks for the target;
        // cancelling it must leave the sample jar unchanged.
        FutureTask job=Ui.click(frame,"Add Files");
        Ui.choose(new File[]{a,b});
        Ui.cancel(jar);
        done(job);
        assertEquals(ALL,Ui.list(jar));
        job=Ui.click(frame,"Add Files");
        Ui.choose(new File[]{a,b});
        assertEquals("New Archive",Ui.choose(made));
        done(job);
        // Names are stored relative to the root, so src/com/x/A.class becomes com/x/A.class.
        assertEquals("com/x/A.class=class a; com/x/B.class=class b",Ui.list(made));

        // Adding A.class again replaces its entry, which moves after B.class; made is now the
        // target, so no archive chooser appears.
        file("src/com/x/A.class","class a2");
        job=Ui.click(frame,"Add Files");
        Ui.choose(a);
        done(job);
        assertEquals("com/x/B.class=class b; com/x/A.class=class a2",Ui.list(made));

        file("src/com/x/A.class","class a3");
        job=Ui.click(frame,"Add Files");
        // Moved to a folder beside the root, the chooser shows the root again; cancelling then
        // leaves made unchanged.
        assertEquals(root,Ui.go(tmp.newFolder("a_folder_beside_the_root")));
        Ui.cancel(a);
        done(job);
        assertEquals("com/x/B.class=class b; com/x/A.class=class a2",Ui.list(made));
    }

    /**
     * New closes the open jar and shows *.jar in a label, so the next Add Files asks for a new
     * archive and leaves the sample jar untouched.
     */
    @Test
    public void newClosesArchiveForAddFiles() throws Exception{
        open(jar);
        done(Ui.click(frame,"New"));
        assertTrue(Ui.labels(frame).contains("*.jar"));
        File root=tmp.newFolder("src");
        File readme=file("src/readme.txt","read me");
        setRoot(root);
        File made=new File(tmp.getRoot(),"made.jar");
        FutureTask job=Ui.click(frame,"Add Files");
        Ui.choose(readme);
        assertEquals("New Archive",Ui.choose(made));
        done(job);
        assertEquals("readme.txt=read me",Ui.list(made));
        assertEquals(ALL,Ui.list(jar));
    }

    /**
     * With no open archive, Packaging asks for a new one and writes a generic manifest. With the
     * sample jar open, the third tab shows the existing manifest, replacing it needs a Yes, and
     * the new manifest entry then moves to the end of the jar.
     */
    @Test
    public void packagingWritesManifest() throws Exception{
        String generic="Manifest-Version: 1.0\nCreated-By: Jarman\nMain-Class: Classname\n";
        File made=new File(tmp.getRoot(),"m.jar");
        FutureTask job=Ui.click(frame,"Packaging");
        JTabbedPane tabs=(JTabbedPane)Ui.showing(JTabbedPane.class);
        AbstractButton add=Ui.button(tabs.getParent(),"Add Manifest");
        Ui.click(add);
        assertEquals("New Archive",Ui.choose(made));
        done(job);
        assertEquals("META-INF/MANIFEST.MF="+generic,Ui.list(made));

        open(jar);
        job=Ui.click(frame,"Packaging");
        tabs=(JTabbedPane)Ui.showing(JTabbedPane.class);
        assertEquals("Manifest-Version: 1.0\n",((JTextArea)Ui.find(tabs.getComponentAt(2),JTextArea.class)).getText());
        // The No answer must leave the jar unchanged and keep the Packaging dialog open for
        // another try.
        FutureTask press=Ui.click(add);
        assertTrue(Ui.press(JOptionPane.NO_OPTION).startsWith("Packaging: 'META-INF/MANIFEST.MF' already exists."));
        done(press);
        assertEquals(ALL,Ui.list(jar));
        Ui.click(add);
        Ui.press(JOptionPane.YES_OPTION);
        done(job);
        assertEquals("T.txt=top; com/x/A.txt=a text; com/x/B.txt=b text; META-INF/MANIFEST.MF="+generic,Ui.list(jar));
    }

    /**
     * A file that is not a zip brings up an error box naming ZipException and leaves the table
     * empty.
     */
    @Test
    public void openRefusesFileThatIsNoZip() throws Exception{
        File bad=file("bad.jar","not a zip");
        FutureTask job=Ui.click(frame,"Open");
        Ui.choose(bad);
        assertTrue(Ui.press(JOptionPane.OK_OPTION).startsWith("java.util.zip.ZipException - Fail to modify archive: "));
        done(job);
        assertEquals(0,table().getRowCount());
    }

    @Test
    public void aboutShowsVersion() throws Exception{
        FutureTask job=Ui.click(frame,"About...");
        assertTrue(Ui.press(JOptionPane.OK_OPTION).contains("Jarman Ver 0.3"));
        done(job);
    }
}
