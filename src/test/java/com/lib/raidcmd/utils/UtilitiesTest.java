/*
 * Checks the shell's helpers. These cover the static Config store with its typed getters and
 * saving, copying and locating files, wildcard matching, string helpers, case-insensitive
 * properties, passing loopback addresses through Ipv6Tool, and console prompts fed from scripted
 * input. Config is process-wide state. restoreConfig therefore removes every test key and the
 * search-path setting, then reloads RaidCmd.properties after each test. shell() builds a RaidCmd
 * that reads from a string and prints into this instance's printed buffer.
 */
package com.lib.raidcmd.utils;

import static org.junit.Assert.*;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.PasswordInputStream;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

import tool.CaseInsensitiveProperties;
import tool.Ipv6Tool;

public class UtilitiesTest {

    /**
     * JUnit creates a new instance for each test, so the buffer starts empty. The PrintStream
     * flushes automatically, so output can be read right after each call.
     */
    ByteArrayOutputStream printed = new ByteArrayOutputStream();

    RaidCmd shell(String input) {
        return new RaidCmd(new BufferedReader(new StringReader(input)), new PrintStream(printed, true));
    }

    /**
     * Creates missing parent directories, so nested names such as sub/a.txt work.
     */
    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @After
    public void restoreConfig() {
        // Removes everything set under these keys before the handler file is read again, so no
        // test's settings reach the next test.
        Config.removeProperties("test.");
        Config.removeProperties(Config.SAVE_CONFIG_ON_EXIT);
        Config.removeProperties(FileHelper.SEARCH_PATH);
        Config.initialize("RaidCmd.properties", "RaidCmd.Handlers.");
    }

    @Test
    public void configReadTypedGettersAndSave() throws Exception {
        // initialize returns false for a file it cannot load and true once it loads
        // RaidCmd.properties. Lookups omit the RaidCmd.Handlers. prefix that the saved file
        // carries.
        assertFalse(Config.initialize("NoSuch.properties", "RaidCmd.Handlers."));
        assertTrue(Config.initialize("RaidCmd.properties", "RaidCmd.Handlers."));
        assertEquals("com.lib.raidcmd.cmdhandlers.agent.CONNECT", Config.getProperty("connect"));

        // A comma list is split at the first comma: getProperty gives "ls" and getPropertyParams
        // gives "-l,-a".
        Config.setProperty("test.list", "ls,-l,-a");
        assertEquals("ls", Config.getProperty("test.list"));
        assertEquals("-l,-a", Config.getPropertyParams("test.list"));
        Config.setProperty("test.count", "x12");
        assertEquals(7, Config.getProperty("test.count", 7)); // not a number: the default is written back
        assertEquals("7", Config.getProperty("test.count"));
        Config.setProperty("test.flag", "yes");
        // "yes" is not read as true, and the default true is not returned either.
        assertFalse(Config.getProperty("test.flag", true));
        Config.setProperty("test.path", "C:\\raid\\B\u00fcro");
        // Names under the prefix come back without it, sorted.
        assertArrayEquals(new String[] { "count", "flag", "list", "path" }, Config.getNames("test."));

        File file = File.createTempFile("config", ".properties");
        file.deleteOnExit();
        // Points save at the temp file instead of the normal configuration file.
        Config.m_strConfigFile = file.getPath();
        Config.save(false);
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            saved.load(in);
        }
        assertEquals("com.lib.raidcmd.cmdhandlers.agent.CONNECT", saved.getProperty("RaidCmd.Handlers.connect"));
        assertEquals("7", saved.getProperty("RaidCmd.Handlers.test.count"));
        // The backslashes and the ü come back intact through Properties.load, so save writes them
        // escaped in the properties format.
        assertEquals("C:\\raid\\B\u00fcro", saved.getProperty("RaidCmd.Handlers.test.path"));
        assertTrue(file.delete());
        // With SAVE_CONFIG_ON_EXIT false, save(true) writes nothing, so the file deleted just
        // before stays absent. save(false) above wrote regardless.
        Config.setProperty(Config.SAVE_CONFIG_ON_EXIT, false);
        Config.save(true);
        assertFalse(file.exists());
    }

    @Test
    public void fileCopyWhichAndWildcard() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        File a = write(dir, "sub/a.txt", "alpha");
        write(dir, "sub/b.log", "beta");
        write(dir, "sub/c.txt", "gamma");
        write(dir, "sub/a+b(1).txt", "odd");
        File copy = new File(dir, "copy.txt");
        // The third argument is false, so an existing target is not overwritten and the second
        // copy returns false. Copying a file onto itself fails even with true.
        assertTrue(FileHelper.copyFile(a, copy, false));
        assertEquals("alpha", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertEquals(a.lastModified(), copy.lastModified());
        assertFalse(FileHelper.copyFile(a, copy, false));
        assertFalse(FileHelper.copyFile(a, new File(dir, "sub/../sub/a.txt"), true)); // onto itself
        // Counts this process's open descriptors in /proc/self/fd, a Linux interface. An unchanged
        // count after the failed copy into a missing directory shows the source stream was closed.
        int open = new File("/proc/self/fd").list().length;
        assertFalse(FileHelper.copyFile(a, new File(dir, "none/copy.txt"), false));
        assertEquals(open, new File("/proc/self/fd").list().length); // the source is closed again

        WildcardFileFilter filter = new WildcardFileFilter();
        // The last path segment becomes the filter's pattern and its directory is returned. ?
        // matches one character, so a.txt and c.txt match, but not a+b(1).txt or b.log.
        File where = FileHelper.getSpecifiedFile(dir, "sub/?.txt", filter);
        assertEquals(new File(dir, "sub"), where);
        String[] names = Arrays.stream(where.listFiles(filter)).map(File::getName).sorted().toArray(String[]::new);
        assertArrayEquals(new String[] { "a.txt", "c.txt" }, names);
        // + and ( are taken literally, so "a+b(*" matches only a+b(1).txt.
        FileHelper.getSpecifiedFile(dir, "sub/a+b(*", filter); // regex characters are plain
        assertEquals(1, where.listFiles(filter).length);
        WildcardFileFilter untouched = new WildcardFileFilter();
        // A path without wildcards returns the file itself and leaves a fresh filter accepting all
        // four files.
        assertEquals(a, FileHelper.getSpecifiedFile(dir, "sub/a.txt", untouched));
        assertEquals(4, where.listFiles(untouched).length);

        assertEquals(a.getCanonicalPath(), FileHelper.which(dir, "sub/a.txt"));
        File elsewhere = Files.createTempDirectory("elsewhere").toFile();
        // SEARCH_PATH names a system property that holds the directories which to search when the
        // file is not under the given directory.
        Config.setProperty(FileHelper.SEARCH_PATH, "test.search");
        System.setProperty("test.search", new File(dir, "sub").getPath());
        assertEquals(new File(dir, "sub/b.log").getCanonicalPath(), FileHelper.which(elsewhere, "b.log"));
        assertNull(FileHelper.which(elsewhere, "none.log"));
        File jar = new File(dir, "lib.jar");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("inside.txt"));
            zip.write(1);
        }
        System.setProperty("test.search", jar.getPath());
        // A jar on the search path is searched inside. A hit is the jar's canonical path followed
        // by "!/" and the entry name.
        assertEquals(jar.getCanonicalPath() + "!/inside.txt", FileHelper.which(elsewhere, "inside.txt"));
        // Cleared so that later tests do not search this jar.
        System.clearProperty("test.search");
    }

    @Test
    public void helperStrings() {
        // The boolean chooses the side: false pads on the left, true on the right, up to width 3.
        assertEquals("007", Helper.padString("7", '0', 3, false));
        assertEquals("7  ", Helper.padString("7", ' ', 3, true));
        // With true, quoted text stays one argument without its quotes, and runs of spaces split
        // once. With false, the quotes stay and the split is on every space.
        assertEquals(Arrays.asList("a", "b c", "d"), Helper.splitParams("a  \"b c\" d", true));
        assertEquals(Arrays.asList("a", "\"b", "c\""), Helper.splitParams("a \"b c\"", false));
        // The leading space makes parsing fail, so the default -1 is returned.
        assertEquals(-1, Helper.parseInt(" 42", -1));
        assertEquals(RaidCmd.class, Helper.getClassForName("com.lib.raidcmd.RaidCmd"));
        // An unknown class gives null rather than an exception.
        assertNull(Helper.getClassForName("com.lib.raidcmd.NoSuch"));
        // Returns the package segment just before the class name.
        assertEquals("raidcmd", Helper.getPackageFromFullyQualifiedClassName("com.lib.raidcmd.RaidCmd"));
    }

    @Test
    public void caseInsensitiveProperties() {
        Properties defaults = new Properties();
        defaults.setProperty("Host", "127.0.0.1");
        // The defaults are matched regardless of case too, as the HOST lookup shows.
        CaseInsensitiveProperties p = new CaseInsensitiveProperties(defaults);
        p.put("Port", "58632");
        p.put("PORT", "58630"); // replaces the value, keeps the first spelling
        assertEquals(1, p.size());
        assertTrue(p.keySet().contains("Port"));
        assertEquals("58630", p.getProperty("port"));
        assertTrue(p.containsKey("hOsT"));
        assertEquals("127.0.0.1", p.getProperty("HOST"));
    }

    @Test
    public void ipv6ToolPassesLoopbackThrough() {
        assertEquals("127.0.0.1", Ipv6Tool.getConnectIp("127.0.0.1", 58632, 100));
        assertEquals("::1", Ipv6Tool.getConnectIp("::1", 58632, 100));
        assertEquals("127.0.0.1", Ipv6Tool.getConnectIp(new byte[] { 127, 0, 0, 1 }, 58632, 100));
        assertFalse(Ipv6Tool.isLinkLocalIp("::1"));
    }

    @Test
    public void promptMessageAsksUntilAnswered() {
        // "maybe" fails, prints the error after the prompt and asks again. "Y" is accepted
        // regardless of case.
        assertTrue(new PromptMessage(shell("maybe\nY\n"), "Sure?").DoAsk("y", "n"));
        String out = printed.toString();
        assertTrue(out, out.startsWith("Sure?: Invalid input paramter !"));
        assertFalse(new PromptMessage(shell("N\n"), "Sure?").DoAsk("y", "n"));
        // In the three-option form an empty line matches "" and returns NO_INPUT, and "n" returns
        // -1.
        assertEquals(PromptMessage.NO_INPUT, new PromptMessage(shell("\n"), "Sure?").DoAsk("y", "n", ""));
        assertEquals(-1, new PromptMessage(shell("n\n"), "Sure?").DoAsk("y", "n", ""));
        // Both calls read the same input in turn. "x" is rejected and "B" matches option index 1.
        // The second call reads "q", returns -1 and prints "Again: " last.
        PromptMessage pick = new PromptMessage(shell("x\nB\nq\n"), "Pick");
        assertEquals(1, pick.DoMultiAsk("a", "b", "q"));
        assertEquals(-1, pick.DoMultiAsk("Again", "a", "b", "q"));
        assertTrue(printed.toString().endsWith("Again: "));
    }

    @Test
    public void passwordReadLine() {
        // readLine prints the prompt, returns the whole line with its inner space, and prints
        // nothing for an empty prompt.
        RaidCmd cmd = shell("s3cret word\nnext\n");
        assertEquals("s3cret word", new PasswordInputStream().readLine(cmd, "Password: "));
        assertEquals("Password: ", printed.toString());
        assertEquals("next", new PasswordInputStream().readLine(cmd, ""));
    }
}
