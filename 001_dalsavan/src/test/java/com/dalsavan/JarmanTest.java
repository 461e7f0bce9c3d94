package com.dalsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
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

    @Rule
    public TemporaryFolder tmp=new TemporaryFolder();

    private Jarman frame;
    private File jar;

    @Before
    public void setUp() throws Exception{
        frame=new Jarman();
        frame.setVisible(true);
        jar=Ui.zip(new File(tmp.getRoot(),"sample.jar"),new String[]{
            "META-INF/MANIFEST.MF","Manifest-Version: 1.0\n",
            "T.txt","top",
            "com/x/A.txt","a text",
            "com/x/B.txt","b text"});
    }

    @After
    public void tearDown(){
        Ui.closeAll();
    }

    private void open(File f) throws Exception{
        java.util.concurrent.FutureTask job=Ui.click(frame,"Open");
        Ui.choose(f);
        job.get(10,TimeUnit.SECONDS);
    }

    private JTable table(){
        return (JTable)Ui.find(frame,JTable.class);
    }

    private JTree tree(){
        return (JTree)Ui.find(frame,JTree.class);
    }

    @Test
    public void openFillsTableAndTree() throws Exception{
        open(jar);
        assertEquals("MANIFEST.MF|META-INF/; T.txt|; A.txt|com/x/; B.txt|com/x/",Ui.rows(table()));
        Vector paths=Ui.paths(tree());
        assertTrue(paths.toString(),paths.contains("[./, META-INF, 1 files..]"));
        assertTrue(paths.toString(),paths.contains("[./, 1 files..]"));
        assertTrue(paths.toString(),paths.contains("[./, com, x, 2 files..]"));
        assertTrue(Ui.labels(frame).contains(jar.getPath()));
    }
}
