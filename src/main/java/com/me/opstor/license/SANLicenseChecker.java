/*
 * Checks the Storage add-on license and enables it for storage devices (RAID, tape library and FC
 * switch) and their disks. A lazily created singleton reads the add-on expiry date to decide
 * whether the add-on is licensed and how many days remain, and counts DISK rows in ManagedObject.
 * Enabling picks an add-on XML descriptor by server role and edition, then records the outcome in
 * the SystemSettings row EnableStorageInfoMessage, which gates later attempts. The other methods
 * run SQL joining OpManagerObject and ManagedObject to count disks per device, split counts into
 * Managed and UnManaged, and list managed storage devices for a license view. Most methods log
 * exceptions and return empty or default results rather than throwing.
 */
package com.me.opstor.license;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.util.CheckLicense;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;
import com.me.opstor.common.SANLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SANLicenseChecker {
	/**
	 * Shared map of audit operation ids, used only to look up the id for the storage add-on audit
	 * entry.
	 */
	private Map auditOperations = OpManagerServerUtil.auditOperations;
	static SANLogger out = new SANLogger(SANLicenseChecker.class.getName());
	/**
	 * Set once by getInstance; the method is synchronized, so concurrent first calls cannot create
	 * two instances.
	 */
	private static SANLicenseChecker checker = null;

	private SANLicenseChecker() {
	}

	// Synchronized for Thread Safety
	public static synchronized SANLicenseChecker getInstance() {
		if (checker == null) {
			checker = new SANLicenseChecker();
		}

		return checker;
	}

	/**
	 * Counts DISK rows that are MANAGED true, or MANAGED false with STATE 5, as a single
	 * aggregate.
	 */
	public int getCountOfAddedDisks() throws Exception {
		int numberOfDisks = 0;
		SelectQuery selectQuery = new SelectQueryImpl(new Table("ManagedObject"));
		selectQuery.addSelectColumn(new Column("ManagedObject", "NAME").count());
		Criteria criteria = new Criteria(new Column("ManagedObject", "TYPE"), "DISK", 0, false);
		Criteria criteria1 = new Criteria(new Column("ManagedObject", "MANAGED"), true, 0, true);
		Criteria criteria2 = new Criteria(new Column("ManagedObject", "MANAGED"), false, 0, true);
		Criteria criteria3 = new Criteria(new Column("ManagedObject", "STATE"), 5, 0, true);
		selectQuery.setCriteria(criteria.and(criteria1.or(criteria2.and(criteria3))));
		
		
		RelationalAPI relApi = RelationalAPI.getInstance();
		Connection con = relApi.getConnection();
		// Getting the connection and running the query sit outside the try, so failures there
		// reach the caller instead of being logged.
		DataSet ds = relApi.executeQuery(selectQuery,con);
		try {
			// The count query yields one row; with no row the result stays 0, and a read error is
			// logged and returns whatever was read.
			while (ds.next()) {
				numberOfDisks = (Integer) ds.getValue(1);
			}
		} 
		catch(Exception e){
			out.warning("[ SANLicenseChecker - getCountOfAddedDisks ] Exception while fetching the count of number of disks added. Message = " + e.getMessage());
			out.throwing(e);
		}finally {
			try {
				ds.close();
			}
			catch (Exception e) {
				out.warning("[ SANLicenseChecker - getCountOfAddedDisks ] Exception while closing the Dataset. Message = " +
						e.getMessage());
				out.throwing(e);
			}
			try {
				if(con != null) {
					con.close();			
				}
			}
			catch (Exception e) {
				out.warning("[ SANLicenseChecker - getCountOfAddedDisks ] Exception while closing the Connection. Message = " +
						e.getMessage());
				out.throwing(e);
			}
		}
		return numberOfDisks;
	}

	/**
	 * Only checks that an expiry date exists; unlike getStorageAddonRemainingDays, the date is not
	 * compared with the current time.
	 */
	public boolean isAddonEnabled() {
		return getAddonExpiryDate() != null;
	}

	/**
	 * Returns the date until the license is valid
	 *
	 * @return the expiry date, or null if the storage addon is not licensed
	 */
	public String getAddonExpiryDate() {
		return LicenseUtil.getInstance().getAddonExpiryDate("Storage");
	}

	/**
	 * Returns the number of days remaining for the storage addon
	 *
	 * @return -1 if the addon is expired, not licensed or the date cannot be parsed
	 */
	public long getStorageAddonRemainingDays() {
		return getStorageAddonRemainingDays(getAddonExpiryDate());
	}

	/**
	 * Reads the date as yyyy-MM-dd and appends 23:59 so the last day counts in full. For example,
	 * "2030-01-10" with the clock at 2030-01-08 12:00 leaves 2 days 11 h 59 min, which truncates
	 * to 2. Returns -1 for null, unparsable or past dates; less than a day left gives 0.
	 */
	public long getStorageAddonRemainingDays(String addonExpiryDate) {
		if (addonExpiryDate != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
			try {
				Date date = dateFormat.parse(addonExpiryDate + "-23-59");
				long time = date.getTime() - System.currentTimeMillis();
				if (time <= 0) {
					return -1;
				}
				// Integer division drops the partial day.
				time = time / (1000 * 60 * 60 * 24);
				return time;
			} catch (Exception e) {
				out.throwing(e);
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Proceeds only outside MSP, Lite, Plus, Free and RMM editions, with an expiry date present,
	 * no disks added yet, and no Storage module reported by the license framework. The returned
	 * map always holds "registered", set to false when a gate fails or an exception occurs before
	 * registration.
	 */
	public Map enableStorageAddOn(HttpServletRequest request) {
		Map toRet = new HashMap();
		String addonExpiryDate = getAddonExpiryDate();
		try {
			if (!NmsUtil.isMSPEdition && !NmsUtil.isOPMLiteEdition
					&& !NmsUtil.isOPMPLUS && !NmsUtil.isFreeEdition && !NmsUtil.isRMMEdition 
					&& addonExpiryDate != null && this.getCountOfAddedDisks() == 0 
					&& !LicenseFrameWorkAPI.getInstance().isModulePresent("Storage")) {
				// Starts as true, so registration is skipped when the settings row is missing or
				// the lookup fails. It runs only when PROPVAL exists and does not parse as "true".
				boolean storageAddonEnabled = true;
				Criteria crit = new Criteria(new Column("SystemSettings", "PROPNAME"), "EnableStorageInfoMessage", 0);
				try {
					SelectQuery selectQuery = new SelectQueryImpl(new Table("SystemSettings"));
					selectQuery.addSelectColumn(new Column("SystemSettings", "*"));
					selectQuery.setCriteria(crit);
					DataObject dataObject = DataAccess.get(selectQuery);
					if (dataObject != null) if (dataObject.size("SystemSettings") > 0) {
						Row row = dataObject.getFirstRow("SystemSettings");
						storageAddonEnabled = Boolean.parseBoolean(String.valueOf(row.get("PROPVAL")));
					}
				} catch (Exception e) {
					out.throwing(e);
				}
				out.info("addonExpiryDate : " + addonExpiryDate);
				 File file = null;
				if (!storageAddonEnabled) {
					out.info("Registering Storage AddOn");

					// Role 1 is checked before the standard edition, so it takes precedence. If no
					// branch matches, file stays null and is still passed to enableAddon.
					if (1 == NmsUtil.getServerRole()) {
						file = new File(FileConstants.LIB_DIR
								+ "AddOn_storage_Enterprise.xml");
					} else if (NmsUtil.isOPMStandardEdition) {
						file = new File(FileConstants.LIB_DIR
								+ "AddOn_storage_Standard.xml");
					} else if (0 == NmsUtil.getServerRole()) {
						file = new File(FileConstants.LIB_DIR
								+ "AddOn_storage.xml");
					}
					boolean isRegistered = CheckLicense.getInstance()
							.enableAddon(file, "Storage");
					out.info("Addon Registration status : " + isRegistered);
					toRet.put("registered", isRegistered);
					if (isRegistered) {
						OpManagerUtil.getInstance().setStorageInSession(
								request.getSession());
						// On role 1 the license file is copied to temp_license and then pushed to
						// every probe.
						if (1 == NmsUtil.getServerRole()) {
							
							LicenseQueryUtil.getInstance().copyFile(FileConstants.ADVENTNETLICENSE_XML,
									PureUtils.rootDir
											+ "temp_license"
											+ File.separator
											+ "AdventNetLicense.xml" , true);
							LicenseQueryUtil.getInstance().sendLicenseFileToAllProbe("AdventNetLicense.xml");
							
							out.info("License send to all probes");
						}
						// Writes "true" into the settings row, so the check above skips
						// registration on later calls.
						editEnableStorageAddon(isRegistered);
						MessageProvider provider = MessageProvider
								.getInstance();
						provider.hideMessageForAction("STORAGE_ENABLE_ADDON_INFO");
					}
					// The audit is recorded whether or not registration succeeded, but only in the
					// branch that attempted it.
					AuditUtil.getInstance().doAudit(
							(Long) auditOperations.get("webclient.storage.addon"),
							NmsUtil.GetString("webclient.storage.addon"),
							3, null);
				} else {
					out.info("Storage Addon Cannot be registered");
				}
			}
		} catch (Exception e) {
			out.throwing(e);
		}
		if (toRet.isEmpty()) {
			toRet.put("registered", false);
		}
		return toRet;
	}

	/**
	 * Updates PROPVAL of the existing EnableStorageInfoMessage row to "true" or "false"; if the
	 * row is absent, nothing is inserted. Failures are only logged.
	 */
	public void editEnableStorageAddon(boolean isRegistered) {
		try {
			Criteria crit = new Criteria(new Column("SystemSettings", "PROPNAME"), "EnableStorageInfoMessage", 0);
			UpdateQuery updateQuery = new UpdateQueryImpl("SystemSettings");
			updateQuery.setUpdateColumn("PROPVAL", String.valueOf(isRegistered));
			updateQuery.setCriteria(crit);
			DataAccess.update(updateQuery);
		} catch (Exception e) {
			out.throwing(e);
		}
	}
	
	/**
	 * Maps each parent device name to its number of DISK rows, counting only parents in the three
	 * storage categories. When isManaged is true, the parent device must be managed, or unmanaged
	 * with STATE 5; the disks themselves are not filtered. A null or empty parent is keyed as
	 * "stale".
	 */
	public Map<String,Long> getStorageDeviceDiskCount(boolean isManaged) {
		Map<String, Long> toRet = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuffer query = new StringBuffer("SELECT PARENTKEY, count(PARENTKEY) FROM ManagedObject WHERE TYPE='DISK' AND (PARENTKEY IN (SELECT oo.NAME FROM OpManagerObject oo INNER JOIN ManagedObject mo ON oo.NAME=mo.NAME AND oo.category IN ('RAID','TapeLibrary','FCSwitch')");
			if (isManaged) {
				// Inserted inside the subquery, before the two closing parentheses appended next.
				query = query.append(" AND (mo.MANAGED='true' OR (mo.MANAGED='false' and mo.STATE=5)) ");
			}
			// Closes both the subquery and the outer AND group.
			query = query.append(" )) GROUP BY PARENTKEY;");
			ps = NmsUtil.relapi.getPreparedStatement(query.toString());
			rs = APIDBUtil.getInstance().getResultSet(ps);
			while (rs.next()) {
				String deviceName =  rs.getString(1);
				long count = Long.parseLong(rs.getString(2));
				deviceName = (deviceName == null || deviceName.isEmpty()) ? "stale" : deviceName;
				toRet.put(deviceName, count);
			}
		}
		catch(Exception ex) {
			out.throwing(ex);
		}finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return toRet;
	}
	
	/**
	 * Both buckets start at 0. The left join returns one row per device and disk-MANAGED value, so
	 * a device with both managed and unmanaged disks appears twice.
	 */
	public Map<String,Long> getManagedDiskMap() throws Exception{
		Map<String, Long> toRet = new HashMap<>();
		toRet.put("Managed", 0L);
		toRet.put("UnManaged", 0L);
		String query = "SELECT oo.NAME,mo.MANAGED,mo.STATE,diskQuery.diskcount, oo.category,diskQuery.MANAGED as diskManaged FROM OpManagerObject oo INNER JOIN ManagedObject mo ON oo.NAME=mo.NAME AND oo.category IN ('RAID','TapeLibrary','FCSwitch') left join (SELECT PARENTKEY, count(PARENTKEY) as diskcount,MANAGED FROM ManagedObject WHERE TYPE='DISK' GROUP BY PARENTKEY,MANAGED) as diskQuery on oo.NAME=diskQuery.PARENTKEY;";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = NmsUtil.relapi.getPreparedStatement(query);
			rs = APIDBUtil.getInstance().getResultSet(ps);
			while (rs.next()) {
				String managed = rs.getString(2);
				int state = Integer.parseInt(rs.getString(3));
				// The device's own state picks the bucket: Managed if MANAGED is true, or false
				// with STATE 5.
				String key = ("true".equalsIgnoreCase(managed) || ( "false".equalsIgnoreCase(managed) && state == 5 )) ? "Managed" : "UnManaged";
				String diskManaged = rs.getString(6);
				// A managed device's row for unmanaged disks goes to UnManaged. For example, a
				// managed RAID with 3 managed and 2 unmanaged disks adds 3 to Managed and 2 to
				// UnManaged.
				if(managed.equalsIgnoreCase("true") && (diskManaged != null && diskManaged.equalsIgnoreCase("false"))){
					key = "UnManaged";
				}
				long count = 0;
				String diskCount = rs.getString(4);
				String category = rs.getString(5);
				// A device without disks counts as 1 for TapeLibrary or FCSwitch and 0 for RAID.
				count = (diskCount == null || diskCount.isEmpty()) ? ("TapeLibrary".equalsIgnoreCase(category) || "FCSwitch".equalsIgnoreCase(category) ? 1 : 0 ) : Long.parseLong(diskCount);
				// Accumulates across rows, since one bucket collects many devices.
				count += toRet.getOrDefault(key,0L);
				toRet.put(key, count);	
			}
		}
		catch(Exception ex) {
			out.throwing(ex);
		}finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return toRet;
	}
	
	/**
	 * Lists managed storage devices with name, moID, type, category and disk count. type is a
	 * substring match (case-insensitive ilike on PostgreSQL, like otherwise); category is a
	 * comma-separated list, defaulting to the three storage categories.
	 */
	public List<Map<String,String>> getStorageManagedDeviceForLicenseView(String category, String type){
		List<Map<String, String>> toRetList = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Map<String,Long> diskCountMap = getStorageDeviceDiskCount(true);
			StringBuilder qry = new StringBuilder("SELECT mo.NAME,mo.MOID,mo.TYPE,oo.CATEGORY from OpManagerObject oo INNER JOIN ManagedObject mo ON mo.NAME=oo.NAME AND (mo.MANAGED='true' OR( mo.MANAGED='false' AND STATE=5)) ");
			// The business-view user filter goes between the JOIN and the WHERE.
			qry.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("oo.NAME", APIUtil.getInstance().getUserName()));
			qry.append(" WHERE ");
			List<String> parameterList = new ArrayList<>();
			if (type != null && !type.isEmpty()) {
				Boolean isPostgres = "POSTGRESQL".equalsIgnoreCase(PureServerUtils.getDatabaseName());
				String likeStr = isPostgres ? "ilike": "like";
				// The trailing AND depends on the category clause always following.
				qry.append(" mo.TYPE "+ likeStr +" ? AND ");
				parameterList.add("%"+type+"%");
			}
			if(category!=null && !category.isEmpty()) {
				// For example, "RAID,FCSwitch" builds "oo.CATEGORY IN (?,?)" and adds both values
				// in order.
				String catArr[] = category.split(",");
				qry.append(" oo.CATEGORY IN (");
				for(int i=0;i<catArr.length;i++) {
					qry.append("?");
					if((i+1)!=catArr.length) {
						qry.append(",");
					}
					parameterList.add(catArr[i]);
				}
				qry.append(")");
			}else {
				qry.append(" oo.CATEGORY IN ('RAID','TapeLibrary','FCSwitch')");
			}
			ps = NmsUtil.relapi.getPreparedStatement(qry.toString());
			// Values are bound in the order collected, so the type pattern, when present, is
			// parameter 1.
			for(int i=0;i < parameterList.size();i++) {
				ps.setString(i+1, parameterList.get(i));
			}
			rs = ps.executeQuery();
			while(rs.next()) {
				Map map = new HashMap();
				String name = rs.getString(1);
				Long moID = rs.getLong(2);
				String deviceType = rs.getString(3);
				String deviceCategory = rs.getString(4);
				map.put("name", name);
				map.put("moID", moID);
				map.put("type", deviceType);
				map.put("category", deviceCategory);
				// Devices missing from the disk count map default to 0 for RAID and 1 otherwise.
				map.put("diskCount", diskCountMap.getOrDefault(name, deviceCategory.equalsIgnoreCase("RAID")? 0L : 1L));
				toRetList.add(map);
			}
		}catch(Exception e) {
			out.throwing(e);
		}finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return toRetList;
	}
}
