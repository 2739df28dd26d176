/*
 * Builds SMcli argument lists for a storage array, reached by one controller IP, a pair of IPs
 * (-e) or a system name (-n), and passes them to SANUtil.getProcessResponse. It returns that
 * output, or, for commands that write a file, reads the file back and deletes it.
 * getProfileResponse and setPerfCommand try a fixed list of command variants, judge each output
 * with isValidProfileResponse or isValidPerfStatResponse, and remember the first that passes: per
 * IP in the static ipProfileCmdMap, or as user properties on the RAID managed object.
 * buildArgumentArrays rebuilds a stored prefix and command for getPerformanceResponse. The
 * response methods catch and log exceptions instead of throwing.
 */
package com.me.opstor.utils;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.me.opstor.common.SANLogger;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/*
* This class processes the Underlying OS commands like 'SMcli'.
* It returns a string containing the Response String of the commands.
*/
public class SmCliUtil {

    static SANLogger out = new SANLogger(SmCliUtil.class.getName());

    /**
     * Static cache shared by all callers, mapping an IP address string to the profile command that
     * last gave a valid profile for it; entries are written only by getProfileResponse and live as
     * long as the class.
     */
    static Properties ipProfileCmdMap = new Properties();

    /**
     * Tries the cached command for the IP first, then each command in the fixed list, and returns
     * the first output that isValidProfileResponse accepts, or null if none does. A cached command
     * that now fails is not removed; it is simply overwritten when a list command succeeds, and it
     * may be tried a second time when it is also in the list.
     */
    static public String getProfileResponse(String ipAddress, int timeOut) throws Exception {
        String command = ipProfileCmdMap.getProperty(ipAddress);


        if (command != null) {
            out.info("Valid Command Available for IP: " + ipAddress + " : " + command);
            String resp = getResponse(ipAddress, command, timeOut);
            if (isValidProfileResponse(resp)) {
                return resp;
            }
        }


        out.fine("Command For IP Not Available : " + ipAddress + " Try Command List");
        // Order matters: the first command that passes wins and becomes the cached one, so a
        // device answering both keeps the subsystem form.
        String[] commands = {"show storagesubsystem profile;", "show storagearray profile;"};//New and Old Commands

        for (int i = 0; i < commands.length; i++) {
            String resp = getResponse(ipAddress, commands[i], timeOut);
            if (isValidProfileResponse(resp)) {
                out.info("Valid Response Obtained For Command : " + commands[i]);
                // Caching here means the next call for this IP runs one SMcli command instead of
                // up to three.
                ipProfileCmdMap.setProperty(ipAddress, commands[i]);
                return resp;
            }
        }
        return null; // Response Command Not Found
    }

    static Properties ipPerfDebugMap = new Properties();
    static Properties ipPerfCmdMap = new Properties();


    /**
     * Single-controller form: the argument list is SMcli, the IP, -c and the command, with the
     * command kept as one argument even if it contains spaces. Any exception is logged and turned
     * into a null result.
     */
    static public String getResponse(String ipAddress, String command, int timeOut) {

        try {
            out.fine("getResponse :  command : " + command + "ipAddress : " + ipAddress + " timeOut : " + timeOut);
            String respString = null;


            out.finest("ENVIRONMENT PATH :" + System.getProperty("java.library.path"));
            List<String> cmdList = new ArrayList<String>();
            cmdList.add("SMcli");
            cmdList.add(ipAddress);
            cmdList.add("-c");
            cmdList.add(command);


            respString = SANUtil.getProcessResponse(cmdList);

            out.finest(" RESULT =" + respString);
            return respString;

        } catch (Exception e) {
            out.warning(e.getMessage());
            out.throwing("SmCliUtil", e.getMessage(), e);
        }
        return null;
    }


    /**
     * Same as getResponse but addresses the array by name with -n, giving SMcli -n systemName -c
     * command.
     */
    static public String getResponseUsingSystemName(String systemName, String command, int timeOut) {

        try {
            out.fine("getResponse :  command : " + command + "systemName : " + systemName + " timeOut : " + timeOut);

            String respString = null;

            out.finest("ENVIRONMENT PATH :" + System.getProperty("java.library.path"));
            List<String> cmdList = new ArrayList<String>();
            cmdList.add("SMcli");
            cmdList.add("-n");
            cmdList.add(systemName);
            cmdList.add("-c");
            cmdList.add(command);

            respString = SANUtil.getProcessResponse(cmdList);
            out.finest(" RESULT =" + respString);
            return respString;

        } catch (Exception e) {
            out.warning(e.getMessage());
            out.throwing("SmCliUtil", e.getMessage(), e);
        }
        return null;
    }

    static public String getFileResponse(String ipAddress, String command, int timeOut) {
        String newFileName = null;
        InputStream is = null;
        String respString = null;
        try {
            out.fine("command : " + command + "ipAddress : " + ipAddress + " timeOut : " + timeOut);

            newFileName = "SmCli-" + ipAddress + ".txt";
            // replaceAll treats "fileName" as a regular expression and the new name as a
            // replacement string; the command gets the bare name, while the read below uses the
            // rootDir-prefixed path.
            command = command.replaceAll("fileName", newFileName); //Replacing the FileName
            newFileName = PureUtils.rootDir + File.separator + newFileName;
            out.fine("Before Exec command : " + command + "ipAddress : " + ipAddress + " timeOut : " + timeOut);
            List<String> cmdList = new ArrayList<String>();
            cmdList.add("SMcli");
            cmdList.add(ipAddress);
            cmdList.add("-c");
            cmdList.add(command);
            respString = SANUtil.getProcessResponse(cmdList);
            out.finest(" RESULT =" + respString);
            respString = new String(Files.readAllBytes(new File(newFileName).toPath()));
            return respString;
        } catch (Exception e) {
            out.warning("Exception In Read Resp From File: " + e.getMessage());

            out.throwing("SmCliUtil", e.getMessage(), e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (newFileName != null && !newFileName.equals("")) {
                    if (!new File(newFileName).delete()) {
                        out.warning("Error In deleteing File : " + newFileName);
                    }
                }
            } catch (Exception e) {
                out.warning("Error In Closing stream & delete file : " + newFileName + " EX : " + e.getMessage());
                out.throwing("SmCliUtil", e.getMessage(), e);

            }
        }
        return null;       //Error
    }

    /**
     * Name-addressed twin of getFileResponse: the file is SmCli-<systemName>.txt, and SMcli is
     * called with -n systemName; reading, returning and deleting work the same way.
     */
    static public String getFileResponseUsingSystemName(String systemName, String command, int timeOut) {
        String newFileName = null;
        String respString = null;
        try {
            out.fine("command : " + command + "systemName : " + systemName + " timeOut : " + timeOut);


            newFileName = "SmCli-" + systemName + ".txt";
            command = command.replaceAll("fileName", newFileName); //Replacing the FileName
            newFileName = PureUtils.rootDir + File.separator + newFileName;
            out.fine("Before Exec command : " + command + " systemName " + systemName + " timeOut : " + timeOut);
            List<String> cmdList = new ArrayList<String>();
            cmdList.add("SMcli");
            cmdList.add("-n");
            cmdList.add(systemName);
            cmdList.add("-c");
            cmdList.add(command);
            respString = SANUtil.getProcessResponse(cmdList);
            out.finest(" RESULT =" + respString);
            respString = new String(Files.readAllBytes(new File(newFileName).toPath()));
            return respString;
        } catch (Exception e) {
            out.warning("Exception In Read Resp From File: " + e.getMessage());

            out.throwing("SmCliUtil", e.getMessage(), e);
        } finally {
            try {
                if (newFileName != null && !newFileName.equals("")) {
                    if (!new File(newFileName).delete()) {
                        out.warning("Error In deleteing File : " + newFileName);
                    }
                }
            } catch (Exception e) {
                out.warning("Error In Closing stream & delete file : " + newFileName + " EX : " + e.getMessage());
                out.throwing("SmCliUtil", e.getMessage(), e);

            }
        }
        return null;       //Error
    }

    /**
     * Accepts output containing either profile banner, subsystem or array wording; null or any
     * other text returns false.
     */
    public static boolean isValidProfileResponse(String resp) {
        if (resp != null) {
            if ((resp.indexOf("PROFILE FOR STORAGE SUBSYSTEM") != -1) ||
                    (resp.indexOf("PROFILE FOR STORAGE ARRAY") != -1)) {

                return true;
            }
        }

        return false;
    }

    /**
     * Three checks in order, the first match returning true: "statistics" in any letter case; one
     * of the row prefixes, matched case-sensitively; or, when a drive, volume or virtual-disk word
     * appears, one of the column header words. For example, text with "Volume" and "Total" but no
     * "statistics" passes on the third check, and null returns false.
     */
    public static boolean isValidPerfStatResponse(String resp) {
        if (resp != null) {
            // Valid if it mentions "statistics", or else has a known row prefix or column header
            if (resp.toLowerCase().indexOf("statistics") != -1) {
                return true;
            } else {
                out.warning("Key : statistics not available . Checking if atleast one Key Prefix is available");
                String[] validRowPrefixes = {"CONTROLLER IN SLOT", "STORAGE SUBSYSTEM TOTALS", "STORAGE ARRAY TOTALS", "STORAGESUBSYSTEM TOTALS", "STORAGEARRAY TOTALS"};

                for (int i = 0; i < validRowPrefixes.length; i++) {
                    if (resp.indexOf(validRowPrefixes[i]) != -1) {
                        return true;
                    }
                }
                out.warning("Not even a single stats key matched : Try if column Headers match");

                if ((resp.indexOf("Logical Drive") != -1) || resp.indexOf("Logocal Drive") != -1 || resp.indexOf("Volume") != -1 || resp.indexOf("Virtual Disk") != -1) {

                    String[] validHeaders = {"Total", "Cache Hit", "Current", "Maximum", "Percentage"};
                    for (int i = 0; i < validHeaders.length; i++) {
                        if (resp.indexOf(validHeaders[i]) != -1) {
                            return true;
                        }
                    }
                }
                out.warning("Not even a single header key matched : Return as InValid");
            }
        }

        return false;
    }

    /**
     * Maps a profile output to a type code: 1 for the subsystem banner, 2 for the array banner
     * with "DELL" anywhere in the text, 0 for the array banner without it, and -1 for null or
     * neither banner. The subsystem check runs first, so text with both banners returns 1.
     */
    public static int getProfileRespType(String resp) {

        if (resp != null) {
            //Check subs, Arr
            if (resp.indexOf("PROFILE FOR STORAGE SUBSYSTEM") != -1) {
                out.fine(" SUBS");
                return 1;
            } else if (resp.indexOf("PROFILE FOR STORAGE ARRAY") != -1) {
                // check DELL DEVICES
                out.fine(" ARR");
                if (resp.indexOf("DELL") != -1) {
                    //# This is a DELL MD series device.
                    out.info("This is a Dell MD series device");
                    return 2;
                }

                return 0; //default OLD Array
            }

        }
        out.fine(" SUB-INV");
        return -1;
    }

    /**
     * Method to check if the Executable SMcli can be run from the Command Line.
     * This checks if the SMcli is there in the path.
     */
    public static boolean isSMcliExistsInPath(int timeout) throws Exception {
        // Starts true, so any output that lacks the two shell error phrases counts as SMcli being
        // present.
        boolean exists = true;

        try {

            // If this returns null, the indexOf call throws a NullPointerException, which the
            // catch below turns into false.
            String resp = SANUtil.getProcessResponse("SMcli");
            if ((resp.indexOf("command not found") != -1) ||
                    (resp.indexOf("not recognized as an internal or external command") != -1)) {
                exists = false;
            }
        } catch (Exception e) {
            out.throwing(e);
            exists = false;
        }
        return exists;
    }

    /**
     * Finds the first SMcli prefix and performance command that yield valid statistics for a RAID
     * with exactly two controllers. It stores them on raidMO as CMD_PFX, CMD and CMD_TYPE and
     * returns the full command string, or null when nothing works or the inputs are missing.
     */
    public static String setPerfCommand(ManagedObject raidMO, String systemName) throws Exception {
        String[] ctlrNames = raidMO.getChildrenKeys();
        String workingCMD = null;
        String cmdPrefix = null, command = null, cmdType = null, ip1 = null, ip2 = null;
        // Default used when the first controller has no parsable "timeout" property, including
        // when the property is absent, because parseInt(null) throws and is caught.
        int timeout = 60000;
        boolean isFinished = false;
        TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (api != null) {
            if (ctlrNames == null || ctlrNames.length == 0) {
                out.warning("[ SmCliUtil - setPerfCommand ] No CONTROLLER(s) available for RAID = " + systemName);
                return workingCMD;
            }

            String[] ctlrIPs = new String[ctlrNames.length];
            Properties[] ctlrProps = new Properties[ctlrNames.length];
            for (int i = 0; i < ctlrNames.length; i++) {
                String ctlrName = ctlrNames[i];
                TopoObject ctlrMO = (TopoObject) api.getByName(ctlrName);
                ctlrIPs[i] = ctlrMO.getIpAddress();
                ctlrProps[i] = ctlrMO.getProperties();
            }
            // Only a two-controller RAID sets ip1 and ip2; with any other count they stay null and
            // the search below is skipped with a warning.
            if (ctlrIPs.length == 2) {
                ip1 = ctlrIPs[0];
                ip2 = ctlrIPs[1];
                try {
                    timeout = Integer.parseInt(ctlrProps[0].getProperty("timeout"));
                } catch (Exception e) {
                    out.warning("[ SmCliUtil - setPerfCommand ] Exception while trying to retrieve the timeout value");
                    out.throwing(e);
                }
            }
            if (ip1 != null && ip2 != null && systemName != null) {
                // Six address forms times five object names gives up to 30 attempts per pass. Each
                // prefix is later split on spaces, so "-e " + ip1 + " " + ip2 becomes three
                // separate arguments.
                String[] CMD_PREFIX = {ip1, "-e " + ip1 + " " + ip2, ip2, "-n " + ip1, "-n " + ip2, "-n " + systemName};
                String[] PERF_CMDS = {"allLogicalDrives", "allVolumes", "storageSubsystem", "storageArray", "allVirtualDisks"};
                for (int i = 0; i < CMD_PREFIX.length; i++) {
                    for (int j = 0; j < PERF_CMDS.length; j++) {
                        StringBuffer buffer = new StringBuffer("set session performanceMonitorInterval=60 performanceMonitorIterations=1; show ");
                        buffer.append(PERF_CMDS[j]);
                        buffer.append(" performanceStats;");
                        String cmd = buffer.toString();
                        String resp = null;
                        try {
                            resp = getPerformanceResponse(systemName, CMD_PREFIX[i], cmd, timeout);
                        } catch (Exception e) {
                            out.warning("[ SMCliUtil - setPerfCommand ] Exception while trying to retrieve the performance statistics");
                            out.throwing(e);
                        }
                        // The first valid response stops both loops; a response left null by an
                        // exception fails this check, and the search moves on.
                        if (isValidPerfStatResponse(resp)) {
                            isFinished = true;
                            workingCMD = cmd;
                            cmdPrefix = CMD_PREFIX[i];
                            command = PERF_CMDS[j];
                            cmdType = "show";
                            break;
                        }
                    }
                    if (isFinished) {
                        break;
                    }
                }
                // Second pass, run only if no "show" command worked: the same 30 combinations with
                // "save" and the FiLE placeholder, which getPerformanceResponse replaces with a
                // real path and reads back.
                if (!isFinished) {
                    for (int i = 0; i < CMD_PREFIX.length; i++) {
                        for (int j = 0; j < PERF_CMDS.length; j++) {
                            StringBuffer buffer = new StringBuffer("set session performanceMonitorInterval=60 performanceMonitorIterations=1; save ");
                            buffer.append(PERF_CMDS[j]);
                            buffer.append(" performanceStats file=\"FiLE\";");
                            String cmd = buffer.toString();
                            String resp = null;
                            try {
                                resp = getPerformanceResponse(systemName, CMD_PREFIX[i], cmd, timeout);
                            } catch (Exception e) {
                                out.warning("[ SMCliUtil - setPerfCommand ] Exception while trying to retrieve the performance statistics");
                                out.throwing(e);
                            }
                            if (isValidPerfStatResponse(resp)) {
                                isFinished = true;
                                workingCMD = cmd;
                                cmdPrefix = CMD_PREFIX[i];
                                command = PERF_CMDS[j];
                                cmdType = "save";
                                break;
                            }
                        }
                        if (isFinished) {
                            break;
                        }
                    }
                }
            } else {
                out.warning("[ SmCliUtil - setPerfCommand ] Some of the required paramters are null." + "IP1 = " + ip1 + " :: IP2 = " + ip2 + " :: SystemName = " + systemName);
            }

            if (workingCMD != null) {
                raidMO.setUserProperty("CMD_PFX", cmdPrefix);
                raidMO.setUserProperty("CMD", command);
                raidMO.setUserProperty("CMD_TYPE", cmdType);
                // The chosen prefix and command are persisted on the object so later polls can
                // reuse them without probing again.
                api.updateObject(raidMO, true, true);
            } else {
                out.warning("[ SmCliUtil - setPerfCommand ] Unable to find a working performance statistics retrieval command.");
            }

        } else {
            out.warning("[ SmCliUtil - setPerfCommand ] TopoAPI is null");
        }

        return workingCMD;
    }

    /**
     * Builds the argument array from cmdPrefix and command. When the command contains the literal
     * FiLE, it is replaced by the full path rootDir/SmCli-<arrayName>.txt, and the method returns
     * that file's content instead of the process output. Exceptions are logged and leave the
     * result as it was, which is null when the process call itself failed.
     */
    public static String getPerformanceResponse(String arrayName, String cmdPrefix, String command, int timeOut) throws Exception {
        out.info("[ SmCliUtil - getPerformanceResponse ] Before replacing Performance Command = " + command + ". Command Prefix = " + cmdPrefix);
        String respString = null;
        StringBuffer fileBuffer = new StringBuffer(PureUtils.rootDir);
        fileBuffer.append(File.separator);
        fileBuffer.append("SmCli-");
        fileBuffer.append(arrayName);
        fileBuffer.append(".txt");
        String fileName = fileBuffer.toString();
        boolean parseFile = false;
        if (command.indexOf("FiLE") != -1) {
            command = command.replace("FiLE", fileName); //Replacing the FileName
            parseFile = true;
        }
        out.info("[ SmCliUtil - getPerformanceResponse ] After replacing Performance Command = " + command);
        try {
            String[] cmdArr = buildArgumentArrays(cmdPrefix, command);
            respString = SANUtil.getProcessResponse(Arrays.asList(cmdArr));
            if (parseFile) {
                respString = new String(Files.readAllBytes(new File(fileName).toPath()));
            }
        } catch (Exception e) {
            out.warning("[ SmCliUtil - getPerformanceResponse ] Exception In Read Resp From File: " + e.getMessage());
            out.throwing(e);
        } finally {
            try {
                // Deletes the file only in the file mode, so show-type commands never touch a file
                // of the same name.
                if (parseFile) {
                    if (!new File(fileName).delete()) {
                        out.warning("[ SmCliUtil - getPerformanceResponse ] Error In deleting File : " + fileName);
                    }
                }
            } catch (Exception e) {
                out.warning("[ SmCliUtil - getPerformanceResponse ] Error In Closing stream & delete file : " + fileName + " EX : " + e.getMessage());
            }
        }
        out.fine("[ SmCliUtil - getPerformanceResponse ] Response = " + respString);
        return respString;
    }

    /**
     * Dual-controller file variant: SMcli gets both IPs after -e, and the file name is built from
     * ipAddr1 only, so calls that share the first IP share the same file path.
     */
    static public String getFileResponse(String ipAddr1, String ipAddr2, String command, int timeOut) {
        String newFileName = null;
        String respString = null;
        try {
            out.info("command : " + command + "ipAddress : " + ipAddr1 + ", " + ipAddr2 + " timeOut : " + timeOut);
            newFileName = "SmCli-" + ipAddr1 + ".txt";
            command = command.replaceAll("fileName", newFileName); //Replacing the FileName
            newFileName = PureUtils.rootDir + File.separator + newFileName;
            String[] cmdArr = {"SMcli", "-e", ipAddr1, ipAddr2, "-c", command};
            out.info("Before Exec command : " + command + "ipAddress : " + ipAddr1 + ", " + ipAddr2 + " timeOut : " + timeOut);
            respString = SANUtil.getProcessResponse(Arrays.asList(cmdArr));
            respString = new String(Files.readAllBytes(new File(newFileName).toPath()));
            return respString;
        } catch (Exception e) {
            out.warning("Exception In Read Resp From File: " + e.getMessage());
            out.throwing("SmCliUtil", e.getMessage(), e);
        } finally {
            try {
                if (newFileName != null && !newFileName.equals("")) {
                    if (!new File(newFileName).delete()) {
                        out.warning("Error In deleteing File : " + newFileName);
                    }
                }
            } catch (Exception e) {
                out.warning("Error In Closing stream & delete file : " + newFileName + " EX : " + e.getMessage());
                out.throwing("SmCliUtil", e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Dual-controller form of getResponse, passing SMcli -e ipAddr1 ipAddr2 -c command and
     * returning null after logging any exception.
     */
    static public String getResponse(String ipAddr1, String ipAddr2, String command, int timeOut) {
        try {
            out.fine("getResponse :  command : " + command + "ipAddress : " + ipAddr1 + ", " + ipAddr2 + " timeOut : " + timeOut);
            String[] cmdArr = {"SMcli", "-e", ipAddr1, ipAddr2, "-c", command};
            out.info("ENVIRONMENT PATH :" + System.getProperty("java.library.path"));
            return SANUtil.getProcessResponse(Arrays.asList(cmdArr));
        } catch (Exception e) {
            out.warning(e.getMessage());
            out.throwing("SmCliUtil", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Produces SMcli, the prefix words, -c and then the command as one element. For example,
     * prefix "-n Array1" and a command give [SMcli, -n, Array1, -c, command]. The prefix is split
     * on single spaces, so it must use single spaces between its words, and a null prefix throws.
     */
    public static String[] buildArgumentArrays(String cmdPrefix, String command) throws Exception {
        out.info("[ SmCliUtil - buildArgumentArrays ] Command 1. Command Prefix = " + cmdPrefix);
        out.info("[ SmCliUtil - buildArgumentArrays ] Command 2 = " + command);
        List<String> argList = new ArrayList<>();
        argList.add("SMcli");
        String[] prefixArgs = cmdPrefix.split(" ");
        for (String arg: prefixArgs) {
            argList.add(arg);
        }
        argList.add("-c");
        argList.add(command);
        out.info("[ SmCliUtil - buildArgumentArrays ] Argument List = " + argList);
        String argArr[] = new String[argList.size()];
        argList.toArray(argArr);
        return argArr;
    }
}
