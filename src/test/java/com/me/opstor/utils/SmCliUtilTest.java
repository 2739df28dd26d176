/*
 * Runs the SMcli helpers of SmCliUtil, and the host's smcli and discover commands, against the
 * SMcli found on the tests' PATH. The profile tests check how a response is typed and that the
 * command that worked is kept per address in ipProfileCmdMap. The performance tests check that
 * discovering an array with two controllers lets a command be chosen, stored as CMD properties and
 * run, with the save form used for an array that answers only that form. Further tests pin how the
 * prefix words are split and what text counts as statistics.
 */
package com.me.opstor.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.me.opmanager.server.StorageHost;
import com.adventnet.nms.util.PureUtils;
import com.me.opstor.utils.storageapi.StorageTestSupport;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

// Arrays managed through SMcli: the stand-in stubs/bin/SMcli is on the tests' PATH (pom.xml)
class SmCliUtilTest extends StorageTestSupport {
    /**
     * Sets up a single 60-second monitor iteration and then reads the statistics; tests swap the
     * target word to get a command the tool rejects.
     */
    static final String PERF = "set session performanceMonitorInterval=60 performanceMonitorIterations=1; show allVirtualDisks performanceStats;";

    @Test
    void profileOfAnArrayAndItsTypeWhenSMcliIsOnThePath() throws Exception {
        // The output first tells whether SMcli was found and which profile type the response has,
        // then gives the profile text.
        String md = printed("smcli", "profile", "127.0.0.1");
        assertTrue(md.startsWith("SMcli in path: true\nprofile type: 2\n"), md);
        assertTrue(md.contains("PROFILE FOR STORAGE ARRAY: MD3460-lab") && md.contains("Data_2   Optimal"), md);
        // An address that gives no profile yields type -1 and a null response.
        assertTrue(printed("smcli", "profile", "127.0.0.9").endsWith("profile type: -1\nnull\n"));

        // Removes the stubs/bin entry from PATH, so that a child JVM cannot find SMcli.
        String path = Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
                .filter(p -> !p.endsWith("stubs" + File.separator + "bin")).collect(Collectors.joining(File.pathSeparator));
        // The child runs StorageHost with the same Java executable, class path and opstor.db
        // property, so only PATH differs; stderr is discarded, so the comparison sees stdout
        // alone.
        ProcessBuilder withoutSMcli = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
                "-Dopstor.db=" + System.getProperty("opstor.db"), StorageHost.class.getName(), "smcli", "profile", "127.0.0.1")
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        withoutSMcli.environment().put("PATH", path);
        // Without SMcli the check prints false, and the profile comes back as type -1 with a null
        // response.
        assertEquals("SMcli in path: false\nprofile type: -1\nnull\n", new String(withoutSMcli.start().getInputStream().readAllBytes()));
    }

    @Test
    void performanceCommandOfAnArrayWithTwoControllersIsFoundStoredAndRun() throws Exception {
        // Discovers the array and both of its controllers, whose addresses the perf command needs.
        for (String example : new String[] {"md3460", "md3460-ctlr0", "md3460-ctlr1"}) {
            host("discover", "examples/" + example + ".properties");
        }
        String perf = printed("smcli", "perf", "md3460");
        // The first line shows the stored prefix, here the first controller's address, followed by
        // the object word and the command type.
        assertTrue(perf.startsWith("CMD_PFX=127.0.0.1 CMD=allVirtualDisks CMD_TYPE=show\n"), perf);
        assertTrue(perf.contains("Performance Monitor Statistics for Storage Array: MD3460-lab") && perf.contains("\"STORAGE ARRAY TOTALS\",\"68788.0\""), perf);
        // The chosen command is kept on the array as three ManagedObjectProps rows.
        assertEquals(List.of("CMD allVirtualDisks", "CMD_PFX 127.0.0.1", "CMD_TYPE show"),
                rows("SELECT PROPNAME, PROPVAL FROM ManagedObjectProps WHERE NAME = 'md3460' AND PROPNAME LIKE 'CMD%' ORDER BY 1"));

        // DS4700-lab answers only the save form: the statistics are read from the saved file
        host("discover", file(dir, "ds", "name", "ds4700", "displayName", "DS4700-lab", "modelId", "46"));
        // Each controller names the array as its parentKey, and its own address is the one used as
        // the command prefix.
        host("discover", file(dir, "ds0", "name", "ds4700_ctlr0", "parentKey", "ds4700", "ipAddress", "127.0.0.5"));
        host("discover", file(dir, "ds1", "name", "ds4700_ctlr1", "parentKey", "ds4700", "ipAddress", "127.0.0.6"));
        perf = printed("smcli", "perf", "ds4700");
        assertTrue(perf.startsWith("CMD_PFX=127.0.0.5 CMD=storageSubsystem CMD_TYPE=save\n\"Performance Monitor Statistics for Storage Subsystem: DS4700-lab"), perf);
        assertTrue(perf.contains("\"STORAGE SUBSYSTEM TOTALS\",\"38960.0\""), perf);
        // No SmCli file for the array is left under rootDir after the statistics are read.
        assertFalse(new File(PureUtils.rootDir + File.separator + "SmCli-DS4700-lab.txt").exists());
    }

    @Test
    void setPerfCommandNeedsTwoControllersThatAnswer() throws Exception {
        // An array with no controllers gets no command: every CMD value prints as null and the
        // response is null.
        host("discover", file(dir, "lone", "name", "lone", "modelId", "46"));
        assertTrue(printed("smcli", "perf", "lone").startsWith("CMD_PFX=null CMD=null CMD_TYPE=null\nnull"));
        host("discover", file(dir, "ghost", "name", "ghost", "modelId", "46"));
        // Both controllers point to an address that gives no response, so no command is found.
        host("discover", file(dir, "ghost0", "name", "ghost_ctlr0", "parentKey", "ghost", "ipAddress", "127.0.0.9"));
        host("discover", file(dir, "ghost1", "name", "ghost_ctlr1", "parentKey", "ghost", "ipAddress", "127.0.0.9"));
        assertTrue(printed("smcli", "perf", "ghost").startsWith("CMD_PFX=null CMD=null CMD_TYPE=null\nnull"));
        // Neither failed lookup leaves any CMD property behind.
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM ManagedObjectProps WHERE PROPNAME LIKE 'CMD%'"));
    }

    @Test
    void profileTypeFollowsTheProfileTitleAndTheWorkingCommandIsKeptPerAddress() throws Exception {
        assertEquals(1, SmCliUtil.getProfileRespType(SmCliUtil.getProfileResponse("127.0.0.5", 60000)));
        assertEquals("show storagesubsystem profile;", SmCliUtil.ipProfileCmdMap.getProperty("127.0.0.5"));
        assertEquals(0, SmCliUtil.getProfileRespType(SmCliUtil.getProfileResponse("127.0.0.3", 60000)));
        assertEquals("show storagearray profile;", SmCliUtil.ipProfileCmdMap.getProperty("127.0.0.3"));
        assertEquals(2, SmCliUtil.getProfileRespType("PROFILE FOR STORAGE ARRAY: md (today)\n Vendor: DELL"));
        // A bare title with no colon and no details is not recognised, and null gives -1 as well.
        assertEquals(-1, SmCliUtil.getProfileRespType("Profile for storage array"));
        assertEquals(-1, SmCliUtil.getProfileRespType(null));
    }

    @Test
    void perfResponseIsValidWithStatisticsARowPrefixOrADiskColumnHeader() throws Exception {
        assertTrue(SmCliUtil.isValidPerfStatResponse(SmCliUtil.getPerformanceResponse("MD3460-lab", "127.0.0.1", PERF, 60000)));
        assertTrue(SmCliUtil.isValidPerfStatResponse("performance statistics"));
        assertTrue(SmCliUtil.isValidPerfStatResponse("\"STORAGESUBSYSTEM TOTALS\",\"1.0\""));
        assertTrue(SmCliUtil.isValidPerfStatResponse("\"Objects\",\"Cache Hit Percentage\"\n\"Volume vol_db\",\"91.3\""));
        // The header spelling 'Logocal Drive' is accepted as it stands.
        assertTrue(SmCliUtil.isValidPerfStatResponse("\"Logocal Drive mail\",\"Total IOs\""));
        // A Volume data row without its header line is not taken for statistics.
        assertFalse(SmCliUtil.isValidPerfStatResponse("\"Volume vol_db\",\"91.3\""));
        assertFalse(SmCliUtil.isValidPerfStatResponse(null));
        // With the target word swapped, SMcli fails, and the failure text is not taken for
        // statistics.
        String unsupported = SmCliUtil.getPerformanceResponse("MD3460-lab", "127.0.0.1", PERF.replace("allVirtualDisks", "allVolumes"), 60000);
        assertTrue(unsupported.contains("SMcli failed.") && !SmCliUtil.isValidPerfStatResponse(unsupported), unsupported);
    }

    @Test
    void argumentsAreTheToolThePrefixWordsAndTheCommand() throws Exception {
        // Puts SMcli first, splits the prefix on spaces, then adds -c and the whole command as one
        // argument, so the spaces and quotes in the command reach the tool unsplit.
        assertArrayEquals(new String[] {"SMcli", "-e", "127.0.0.1", "127.0.0.2", "-c", PERF}, SmCliUtil.buildArgumentArrays("-e 127.0.0.1 127.0.0.2", PERF));
        assertTrue(SmCliUtil.getPerformanceResponse("MD3460-lab", "-e 127.0.0.1 127.0.0.2", PERF, 60000).contains("STORAGE ARRAY TOTALS"));
        assertTrue(SmCliUtil.getPerformanceResponse("MD3460-lab", "-n MD3460-lab", PERF, 60000).contains("STORAGE ARRAY TOTALS"));
        // Given an address after -n, the tool answers with an error, and that text is what comes
        // back.
        assertTrue(SmCliUtil.getPerformanceResponse("MD3460-lab", "-n 127.0.0.1", PERF, 60000).contains("Error 9"));
        // For a save command the response is the saved statistics themselves; afterwards neither
        // the file named in the command nor an SmCli file under rootDir remains.
        String save = SmCliUtil.getPerformanceResponse("MD3460-lab", "127.0.0.1",
                "set session performanceMonitorInterval=60 performanceMonitorIterations=1; save storageArray performanceStats file=\"FiLE\";", 60000);
        assertTrue(save.startsWith("\"Performance Monitor Statistics for Storage Array: MD3460-lab") && save.contains("STORAGE ARRAY TOTALS"), save);
        assertFalse(new File(PureUtils.rootDir + File.separator + "SmCli-MD3460-lab.txt").exists());
        assertFalse(new File("FiLE").exists());
        String saveFile = "save storageArray performanceStats file=\"fileName\";";
        // Reads by one address, by system name and by two addresses, and each returns the saved
        // file's contents.
        for (String file : new String[] {SmCliUtil.getFileResponse("127.0.0.1", saveFile, 60000), SmCliUtil.getFileResponseUsingSystemName("MD3460-lab", saveFile, 60000),
                SmCliUtil.getFileResponse("127.0.0.1", "127.0.0.2", saveFile, 60000)}) {
            assertTrue(file.startsWith("\"Performance Monitor Statistics for Storage Array: MD3460-lab") && file.contains("STORAGE ARRAY TOTALS"), file);
        }
        // A read by address also leaves no SmCli file named after that address.
        assertFalse(new File(PureUtils.rootDir + File.separator + "SmCli-127.0.0.1.txt").exists());
    }
}
