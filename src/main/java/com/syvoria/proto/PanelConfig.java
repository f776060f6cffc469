/*
 * Holds the whole panel configuration and status as one object graph. It is filled either by
 * parsing a JSON stream through a shared, lazily built Gson instance, or by initArrays, which sets
 * up an empty skeleton tied to an activity. Lookup helpers find partitions, zones, devices, users
 * and other entries by their index field. The ...Create variants append a new entry when none
 * matches, so later calls for that index return the same object. The static option arrays list
 * accepted setting values, and the getIndex...FromValue helpers turn a stored value into its
 * position there, or -1 when it is not listed.
 */
package com.syvoria.proto;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvoria.unica.R;

import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

// classe con i dati di configurazione completi
public class PanelConfig {
	/**
	 * Built once by initGson and shared by every parse. Gson skips static fields such as this one
	 * and the option arrays, so they never come from JSON.
	 */
	private static Gson gson;
	/**
	 * The getIndex...FromValue helpers return positions in these option arrays, so reordering or
	 * inserting an entry shifts every index callers get back. Mode lists are passed in explicitly,
	 * so one value can sit at different positions: "shut" is 4 here, 2 in
	 * ZONE_MODE_VALUES_ER2_CMXW and absent from ZONE_MODE_VALUES_EX8.
	 */
	@annotations.Api public static String [] ZONE_MODE_VALUES_DEFAULT = {"nc","no","bal","3bal","shut","inert"};
	public static String [] ZONE_MODE_VALUES_DEFAULT_ICON_DOGMA = {"nc","no","bal","shut","inert"};
	public static String [] ZONE_MODE_VALUES_EX8 = {"nc","no","bal"};
	public static String [] ZONE_MODE_VALUES_CMXE = {"nc","no"};
	public static String [] ZONE_MODE_VALUES_ER2_CMXW = {"nc","no","shut","inert"};
	public static String [] VALUES_ZONE_MODE_OTHER = {"nc","no","bal","3bal"};
	public static int [] ZONE_PARTITIONS_VALUES = { 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
	public static int [] RF_PARTITIONS_VALUES = { 1,2,3,4,5,6,7,8};
	public static int [] ZONE_DELAY_VALUES = { 100, 200, 500, 1000, 2000, 4000};
	public static String[] ZONE_ALARM_LIMIT_VALUES = { "inf", "1", "3", "5"};
	public static String [] ZONE_BYPASSABLE_VALUES = {"no","single","auto"};
	public static String [] ZONE_FUNC_VALUES = {"burg","fire","panic","medic","24h","none"};
	public static String[] ZONE_FUNC_VALUES2 = {"burg","24h"};
	public static String[] VALUES_DST = {"auto","forced","no"};
	public static String[] VALUES_NOTIFICATION_EVENTS = {"system","emergency","alarm","arming","config1","config2","config3"};
	public static int[] VALUES_SHUT_PULSE2 = {4,10,20,30};
	public static int[] VALUES_SHUT_TIME_RESET2 = {3,6,12,16};
	public static int[] VALUES_INERT_PULSE = {1,2,3,4};
	public static int[] VALUES_INERT_INT = {1,2,3,4};
	public static String[] VALUES_ZONE_PULSE = {"1", "2", "3"};
	public static String[] VALUES_INERT_SENS = { "disabled", "level1", "level2", "level3", "level4", "level5", "level6", "level7", "level8"};
	public static String[] VALUES_SHUTTER_PULSE = { "1", "4", "8", "16", "32"};
	public static String[] VALUES_SHUTTER_RESET = { "1", "3", "5", "8"};
	public static String[] VALUES_PIR_SENS_MX = {"level1","level2","level3","level4","level5","level6","level7","level8"};
	public static String[] VALUES_PIR_SENS_IRW = {"level1","level2","level3","level4"};
	public static String[] VALUES_MW_SENS_MX = {"low","med_low","med_high","high"};
	public static String[] VALUES_MW_SENS_IRW = {"level1","level2","level3","level4"};
	public static String[] VALUES_RECIPIENTS_USE = { "sms", "ring", "sms_ring"};
	public static int[] EVENTS_CALLS_VALUES = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};
	public static String[] VALUES_NOTIFICATION_APP_EVENTS = {"none","default","config1","config2","config3"};
	public static String[] VALUES_NOTIFICATION_APP_DEFAULT_CAT_EVENTS = {"none","alarm","system","emergency","arming"};
	public static int MAX_UNICA_RECIPIENTS=16;
	public static int MAX_ICON_RECIPIENTS=32;
	/**
	 * Each instance field below is read from the JSON key of the same name in snake_case, for
	 * example protoVer from "proto_ver" and rfDev from "rf_dev". A key missing from the input
	 * leaves its field null.
	 */
	public String version;
	public String model;
	public Integer protoVer;
	public Integer endData;
	public SystemInfo system;
	public CommandResult commandRes;
	public ArrayList<Partition> partitions;
	public ArrayList<Zone> zones;
	public ArrayList<RfDevice> rfDev;
	public ArrayList<Rs485Device> rs485;
	public ArrayList<Hs485Device> hs485;
	public ArrayList<IpcDevice> ipc;
	public ArrayList<Output> outputs;
	public ArrayList<Motor> motors;
    public ArrayList<ProgEvent> progEvents;
	public ArrayList<Scenario> scenarios;
	public ArrayList<SmokeDevice> smokeDev;
	public ArrayList<Event> events;
	public ArrayList<Recipient> phone;
	public ArrayList<User> users;
	public ArrayList<HistoryEntry> history;
	public Command cmd;
	public Image image;
	public TestInfo test;
	/**
	 * Synchronized so that two threads parsing at once cannot both see a null gson and build two
	 * instances; after the first call the check short-circuits. The naming policy maps camelCase
	 * fields to lowercase underscore keys, and the date format applies only to java.util.Date
	 * values.
	 */
	private static synchronized void initGson(){
        if(gson==null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
					.setDateFormat("yyyy-MM-dd HH:mm").create();
    }

    /**
     * Decodes the stream as UTF-8 and maps it onto a new PanelConfig. The stream is not closed
     * here, so the caller still owns it. Input already at its end yields null rather than an
     * object, and malformed JSON makes Gson throw.
     */
    public static PanelConfig from(InputStream is){
        initGson();
		Reader r = new InputStreamReader(is, StandardCharsets.UTF_8);
        return gson.fromJson(r, PanelConfig.class);
    }

	/**
	 * Activity used to load string resources. getPartitionFromIndexCreate needs it for partition
	 * 0, so act must be set through initArrays before that call.
	 */
	@annotations.Api public Activity act;
	
	/**
	 * Resets this object to an empty starting state bound to act. The system counters are zero,
	 * surveillance addresses and phones are empty strings, image data is empty, and the lists are
	 * new and empty. Any data held before the call is dropped. events and phone are not created
	 * here, so getEventFromIndex and getRecipientFromIndex still depend on parsed JSON.
	 */
	@annotations.Api public void initArrays(Activity act){
		this.act=act;
		system=new SystemInfo();
		system.clientConn=0;
		system.excZones=0;
		system.disabledDev=0;
		system.supportReq=0;
		system.memAlarm=0;
		system.maintenance=0;
		system.power=0;
		system.battery=0;
		system.enEmergencyReq=0;
		system.gsm=new GsmStatus();
		system.gsm.enabled=0;
		system.anomalies=new ArrayList<>();
		system.infosForce=new ArrayList<>();
		system.infos=new ArrayList<>();
		commandRes=new CommandResult();
		partitions=new ArrayList<>();
		zones=new ArrayList<>();
		ipc=new ArrayList<>();
		rfDev=new ArrayList<>();
		rs485=new ArrayList<>();
		hs485=new ArrayList<>();
		outputs=new ArrayList<>();
		motors=new ArrayList<>();
		progEvents=new ArrayList<>();
		scenarios=new ArrayList<>();
		smokeDev=new ArrayList<>();
		users=new ArrayList<>();
		history=new ArrayList<>();
		test=new TestInfo();
		image = new Image();
		image.data="";
		// surv has to exist before its four string fields are written below; they start as empty
		// strings rather than null.
		system.surv=new Surveillance();
		system.surv.cidPhone="";
		
		system.surv.smsDataPhone="";
		system.surv.primaryAddr="";
		system.surv.secondaryAddr="";
	}
	
	/**
	 * Returns the first user whose logged flag equals 1, skipping users with no flag. Returns null
	 * when the list is missing or nobody is logged in.
	 */
	@annotations.Api public User getCurrentUser() {
		if(users==null) return null;
		for(User u : users) if(u.logged!=null) if(u.logged==1) return u;
		return null;
	}
	
	/**
	 * Falls back to a placeholder logged-in user with index and listPos of -1. It is added to
	 * users, so later getCurrentUser calls return the same object. users must be non-null, since
	 * only the lookup guards against a missing list.
	 */
	@annotations.Api public User getCurrentUserCreate() {
		User u=getCurrentUser();
		if(u==null){
			u=new User();
			u.logged=1;
			u.index=-1;
			u.listPos=-1;
			users.add(u);
		}
		return u;
	}
	
	/**
	 * Linear search that skips events without an index. events is set only by parsing, not by
	 * initArrays, so it must be loaded first.
	 */
	@annotations.Api public Event getEventFromIndex(int index) {
		for(Event e : events) if(e.index!=null) if(e.index==index) return e;
		return null;
	}
	
	/**
	 * The same null-skipping search over users; if indices repeat, the first match wins.
	 */
	@annotations.Api public User getUserFromIndex(int index) {
		new StringBuilder().append("getUserFromIndex index=").append(index);
		for(User u : users) if(u.index!=null) if(u.index==index) return u;
		return null;
	}

	/**
	 * type names the list by its JSON key, such as "rf_dev" for rfDev, and an unrecognised type
	 * changes nothing. Every entry with a matching index is removed, not only the first. The
	 * iterator's remove is used because removing from the list inside a for-each loop would throw
	 * ConcurrentModificationException. For rf_dev, hs485 and rs485, a toast naming each removed
	 * device is shown through cx.
	 */
	@annotations.Api public void removeDeviceByIndex(Context cx, int index, String type) {
		switch(type){
			case "zones": for (Iterator<Zone> iterator = zones.iterator(); iterator.hasNext(); ) {
				// The comparison unboxes the stored Integer index, so entries in these lists are
				// expected to carry a non-null index.
				if (iterator.next().index == index) {// Remove the current element from the iterator and the list.
					iterator.remove();
				}
			} break;
			case "ipc": for (Iterator<IpcDevice> iterator = ipc.iterator(); iterator.hasNext(); ) {
				if (iterator.next().index == index) {// Remove the current element from the iterator and the list.
					iterator.remove();
				}
			} break;
			case "rf_dev": for(Iterator<RfDevice> iterator = rfDev.iterator(); iterator.hasNext(); ){
				RfDevice d=iterator.next();
				if(d.index == index){
					// One toast per removed device, built from the titRemoved string, a space and
					// the device description.
					Toast.makeText(cx, cx.getString(R.string.titRemoved)+" "+d.desc,Toast.LENGTH_LONG).show();
					iterator.remove();
				}
			} break;
			case "hs485": for(Iterator<Hs485Device> iterator = hs485.iterator(); iterator.hasNext(); ){
				Hs485Device d=iterator.next();
				if(d.index == index){
					Toast.makeText(cx, cx.getString(R.string.titRemoved)+" "+d.desc,Toast.LENGTH_LONG).show();
					iterator.remove();
				}
			} break;
			case "rs485": for(Iterator<Rs485Device> iterator = rs485.iterator(); iterator.hasNext(); ){
				Rs485Device d=iterator.next();
				if(d.index == index){
					Toast.makeText(cx, cx.getString(R.string.titRemoved)+" "+d.desc,Toast.LENGTH_LONG).show();
					iterator.remove();
				}
			} break;
			case "outputs": for(Iterator<Output> iterator = outputs.iterator(); iterator.hasNext(); ){
				Output d=iterator.next();
				if(d.index == index){
					iterator.remove();
				}
			} break;
		}
	}
	
	/**
	 * Unlike getEventFromIndex, this search and the similar ones below compare the unboxed index
	 * directly, so every entry must have a non-null index. null is returned when nothing matches.
	 */
	@annotations.Api public HistoryEntry getHistoryFromIndex(int index) {
		for(HistoryEntry e : history) if(e.index==index) return e;
		return null;
	}
	
	@annotations.Api public Hs485Device getHs485FromIndex(int index) {
		for(Hs485Device e : hs485) if(e.index==index) return e;
		return null;
	}
	
	/**
	 * Maps a DST setting to its position in VALUES_DST. "forced" gives 1; an unknown value or null
	 * gives -1, because equals is called on the array entry and not on value.
	 */
	@annotations.Api public int getIndexDstFromValue(String value) {
		for(int i=0;i<VALUES_DST.length;i++) if(VALUES_DST[i].equals(value)) return i;
		return -1;
	}
	
	@annotations.Api public int getIndexEventNotifFromValue(String value) {
		for(int i=0;i<VALUES_NOTIFICATION_EVENTS.length;i++) if(VALUES_NOTIFICATION_EVENTS[i].equals(value)) return i;
		return -1;
	}
	
	/**
	 * The null check comes first because comparing an int with a null Integer would unbox it and
	 * throw. With 3 the result is 2; with 5 it is -1.
	 */
	@annotations.Api public int getIndexInertIntFromValue2(Integer value) {
		if(value!=null) for(int i=0;i<VALUES_INERT_INT.length;i++) if(VALUES_INERT_INT[i]==value) return i;
		return -1;
	}
	
	@annotations.Api public int getIndexInertPulseFromValue2(Integer value) {
		if(value!=null) for(int i=0;i<VALUES_INERT_PULSE.length;i++) if(VALUES_INERT_PULSE[i]==value) return i;
		return -1;
	}
	
	@annotations.Api public int getIndexInertSensitivityFromValue(String value) {
		for(int i=0;i<VALUES_INERT_SENS.length;i++) if(VALUES_INERT_SENS[i].equals(value)) return i;
		return -1;
	}
	
	@annotations.Api public int getIndexShutterPulseFromValue(String value) {
		for(int i=0;i<VALUES_SHUTTER_PULSE.length;i++) if(VALUES_SHUTTER_PULSE[i].equals(value)) return i;
		return -1;
	}
	
	/**
	 * For 20 the loop stops at VALUES_SHUT_PULSE2[2] and returns 2.
	 */
	@annotations.Api public int getIndexShutterPulseFromValue2(Integer value) {
		if(value!=null) for(int i=0;i<VALUES_SHUT_PULSE2.length;i++) if(VALUES_SHUT_PULSE2[i]==value) return i;
		return -1;
	}
	
	/**
	 * Values are compared as strings, so "5" gives 2 while "05" gives -1.
	 */
	@annotations.Api public int getIndexShutterResetFromValue(String value) {
		for(int i=0;i<VALUES_SHUTTER_RESET.length;i++) if(VALUES_SHUTTER_RESET[i].equals(value)) return i;
		return -1;
	}
	
	@annotations.Api public int getIndexShutterResetFromValue2(Integer value) {
		if(value!=null) for(int i=0;i<VALUES_SHUT_TIME_RESET2.length;i++) if(VALUES_SHUT_TIME_RESET2[i]==value) return i;
		return -1;
	}
	
	@annotations.Api public int getIndexZoneAlarmLimitFromValue(String value) {
		for(int i=0;i<ZONE_ALARM_LIMIT_VALUES.length;i++) if(ZONE_ALARM_LIMIT_VALUES[i].equals(value)) return i;
		return -1;
	}
	
	@annotations.Api public int getIndexZoneBypassableFromValue(String value) {
		for(int i=0;i<ZONE_BYPASSABLE_VALUES.length;i++) if(ZONE_BYPASSABLE_VALUES[i].equals(value)) return i;
		return -1;
	}
	
	/**
	 * Exact match only: 500 gives 2, and 300 gives -1 even though it lies between two listed
	 * delays.
	 */
	@annotations.Api public int getIndexZoneDelayFromValue(int value) {
		for(int i=0;i<ZONE_DELAY_VALUES.length;i++) if(ZONE_DELAY_VALUES[i]==value) return i;
		return -1;
	}
	
	/**
	 * The caller chooses the list, so the same value maps differently: "24h" is 4 in
	 * ZONE_FUNC_VALUES and 1 in ZONE_FUNC_VALUES2. A null values array throws.
	 */
	@annotations.Api public int getIndexZoneFuncFromValue(String value, String[] values) {
		for(int i=0;i<values.length;i++) if(values[i].equals(value)) return i;
		return -1;
	}
	
	/**
	 * Same lookup for zone modes, with the list picked by the caller. With ZONE_MODE_VALUES_CMXE,
	 * only "nc" and "no" give a position.
	 */
	@annotations.Api public int getIndexZoneModeRobberyFromValue(String value, String[] values) {
		for(int i=0;i<values.length;i++) if(values[i].equals(value)) return i;
		return -1;
	}
	
	/**
	 * The number is turned into text before matching because VALUES_ZONE_PULSE holds strings. 2
	 * becomes "2" and returns 1; 0 returns -1.
	 */
	@annotations.Api public int getIndexZonePulseFromValue(int value) {
		for(int i=0;i<VALUES_ZONE_PULSE.length;i++) if(VALUES_ZONE_PULSE[i].equals(String.valueOf(value))) return i;
		return -1;
	}
	
	@annotations.Api public IpcDevice getIpcFromIndex(int index) {
		for(IpcDevice e : ipc) if(e.index==index) return e;
		return null;
	}
	
	/**
	 * Returns the motor with this index, or appends a new one holding only the index. Repeated
	 * calls for one index share a single entry, and list order follows first use.
	 */
	@annotations.Api public Motor getMotorFromIndexCreate(int index) {
		for(Motor e : motors) if(e.index==index) return e;
		Motor m=new Motor();
		m.index=index;
		motors.add(m);
		return m;
	}
	
	@annotations.Api public Output getOutputFromIndex(int index) {
		for(Output e : outputs) if(e.index==index) return e;
		return null;
	}
	
	@annotations.Api public Output getOutputFromIndexCreate(int index) {
		Output o=getOutputFromIndex(index);
		if(o==null){
			o=new Output();
			o.index=index;
			outputs.add(o);
		}
		return o;
	}
	
	@annotations.Api public Partition getPartitionFromIndex(int index) {
		for(Partition e : partitions) if(e.index==index) return e;
		return null;
	}
	
	/**
	 * A new partition 0 gets the memAlarm24 text, read through act, as its description, plus
	 * access 1. Every new partition starts with an empty alarm memory list marked as not yet
	 * loaded.
	 */
	@annotations.Api public Partition getPartitionFromIndexCreate(int index) {
		Partition p=getPartitionFromIndex(index);
		if(p==null){
			p=new Partition();
			p.index=index;
			if(p.index==0){
				p.desc=act.getString(R.string.memAlarm24);
				p.access=1;	
			}
			p.memAlarmList=new ArrayList<>();
			p.memAlarmListLoaded=false;
			partitions.add(p);
		}
		return p;
	}
	
	/**
	 * Same get-or-append rule as getMotorFromIndexCreate, applied to programmed events.
	 */
	@annotations.Api public ProgEvent getProgEventFromIndexCreate(int index){
		for (ProgEvent e : progEvents){
			if (e.index==index)
				return e;
		}

		ProgEvent e = new ProgEvent();
		e.index = index;
		progEvents.add(e);

		return e;
	}
	
	/**
	 * Skips recipients with no index. phone is filled only by parsing, so it must be loaded before
	 * this call.
	 */
	@annotations.Api public Recipient getRecipientFromIndex(int index) {
		for(Recipient e : phone) if(e.index!=null) if(e.index == index) return e;
		return null;
	}
	
	@annotations.Api public RfDevice getRfDevFromIndex(int index) {
		for(RfDevice e : rfDev) if(e.index==index) return e;
		return null;
	}

	/**
	 * A new RF device starts with camera set to 0; all its other fields stay null until filled in.
	 */
	@annotations.Api public RfDevice getRfDevFromIndexCreate(int index) {
		RfDevice o=getRfDevFromIndex(index);
		if(o==null){
			o=new RfDevice();
			o.index=index;
			o.camera=0;
			rfDev.add(o);
		}
		return o;
	}
	
	@annotations.Api public Rs485Device getRs485FromIndex(int index) {
		for(Rs485Device e : rs485) if(e.index==index) return e;
		return null;
	}

	/**
	 * Gets or creates the scenario and stamps it with the duration and the current time, both in
	 * seconds. Called at epoch second 1000 with durata 60, it stores startTime 1000 and duration
	 * 60.
	 */
	public void setScenarioDurata(final int index, final int durata) {
		long now = Calendar.getInstance().getTimeInMillis()/1000;

		Scenario scenario = getScenaryFromIndexCreate(index);

		if(scenario != null)
		{
			new StringBuilder().append("setScenarioDurata duration=").append(durata);
			scenario.duration=durata;
			scenario.startTime = now;
		}
	}

	/**
	 * Appends a scenario holding only the index when none matches; status, desc and the timing
	 * fields stay null until set.
	 */
	@annotations.Api public Scenario getScenaryFromIndexCreate(int index) {
		for(Scenario e : scenarios) if(e.index==index) return e;
		Scenario s=new Scenario();
		s.index=index;
		scenarios.add(s);
		return s;
	}
	
	@annotations.Api public SmokeDevice getSmokeDevFromIndexCreate(int index) {
		for(SmokeDevice e : smokeDev) if(e.index==index) return e;
		SmokeDevice sd=new SmokeDevice();
		sd.index=index;
		smokeDev.add(sd);
		return sd;
	}
	
	/**
	 * New users start at listPos 0, unlike the placeholder from getCurrentUserCreate, which uses
	 * -1.
	 */
	@annotations.Api public User getUserFromIndexCreate(int index) {
		User u=getUserFromIndex(index);
		if(u==null){
			u=new User();
			u.index=index;
			u.listPos=0;
			users.add(u);
		}
		return u;
	}
	
	@annotations.Api public Zone getZoneFromIndex(int index) {
		for(Zone e : zones) if(e.index==index) return e;
		return null;
	}
	
	/**
	 * Get-or-append for zones. The new zone has only its index set, so its partitionsList and
	 * settings are null until filled.
	 */
	@annotations.Api public Zone getZoneFromIndexCreate(int index) {
		Zone z=getZoneFromIndex(index);
		if(z==null){
			z=new Zone();
			z.index=index;
			zones.add(z);
		}
		return z;
	}
	
	public static class Command implements Serializable{
		public String subject;
        public String action;
	}
	
	/**
	 * Global panel state. initArrays zeroes every counter except alarmTime and creates gsm, surv
	 * and the three string lists. cloud, dateTime, wifi, lan and needReboot remain null until
	 * parsed.
	 */
	public static class SystemInfo {
		public Cloud cloud;
		public Integer clientConn;
		public Boolean needReboot;
		public Integer excZones;
		public Integer disabledDev;
		public Integer supportReq;
		public Integer memAlarm;
		public Integer maintenance;
		public Integer power;
		public Integer battery;
		public Integer enEmergencyReq;
		public Integer alarmTime;
		public GsmStatus gsm;
		public DateTime dateTime;
		public Surveillance surv;
		public Wifi wifi;
		public Lan lan;
		public ArrayList<Anomaly> anomalies;
		public ArrayList<String> infosForce;
		public ArrayList<String> infos;
	}
	
	public static class GsmStatus {
		public Integer enabled;
		public String pinState;
		public String apn;
		public String credit;
		public String days;
		public String gsm;
		public String gprsLte;
		public Integer level;
	}
	
	public static class DateTime {
		public String date;
		public String time;
		public String dst;
		//indice del fuso orario
		public Integer timeZone;
	}
	
	public static class Wifi{
		public String status;
		public Integer enabled;
        public String ssid;
		public Integer phraseSet;
	}
	
	public static class Lan{
		public String host;
		public String ip;
		public String gw;
		public String mask;
		public String dns1;
		public String dns2;
		public Integer dhcp;//no=0 ,si=1
		public String lanWifi; //info su Cat:5 Standard:802.3, 802.2Duplex:Full
	}
	
	public static class Anomaly{
		public String device;
		public String desc;
	}
	
	public static class Cloud {
		public Integer enabled;
		public String status;
	}
	
	//risposta ai comandi inviati
	public static class CommandResult {
		public String cmd; // comando
		public String result; // risposta ricevuta. esempio "cmd ok"
	}
	
	public static class Partition {
		public Integer index;
		public Integer access;
		public String armed;
		public String desc;
		public Integer timeIn;
		public Integer timeOut;
		public Integer alarmedZones;
		public ArrayList<String> memAlarmList;
		public boolean memAlarmListLoaded=false;
		public Integer forceArm;
	}
	
	public static class Zone extends Device {		
		public Integer path;
		public Integer indoor;
		public String position;
		public String bypassable;
		public String alarms;
		public String func;
		public String mode;
		public Integer access;
		public Integer inertPulse;
		public Integer inertInt;
		public Integer shutPulse;
		public Integer shutReset;
		public Integer open;
		public Integer active;
		public Integer delayed;
		public Integer delay;
		public String cmdRes;
		public ArrayList<Integer> partitionsList;
	}
	
	/**
	 * Shared base for the zone and bus or radio device classes. The index inherited from here is
	 * what removeDeviceByIndex and the lookups compare.
	 */
	public static class Device {
		public String type;
		public Integer index;
		public Integer enabled;
		public String desc;
	}
	
	public static class IpcDevice extends Device{
		public String ip;
        //username per connettersi e config
        public String us;
        //password per connettersi e config
        public String pw;
		public String sn;
		public Integer evLostConn;
		public Integer open;
		public Integer indoor;
		public Integer ivsDect;
		public Integer motDect;
		public Integer smartMotDect;
		public ArrayList<Integer> partitionsList;
		public Integer delayed;
		public String func;
		public String alarms;
		public ArrayList<String> status;
		public Integer active;
		public Integer speakerOnAlarm;
		public Integer flashOnAlarm;
	}
	
	public static class Rs485Device extends Device {
		public ArrayList<String> status;
		public ArrayList<Integer> position;
		public String cmdRes;
		public ArrayList<Integer> visiblePartitions;
	}
	
	public static class Hs485Device extends Device {
        public String cmdRes;
        public ArrayList<String> status;
		public ArrayList<Integer> visiblePartitions;
		public ArrayList<Integer> repDevList;
		public Integer enRepRec;
	}
	
	/**
	 * fromValue scans every constant and returns null for a number with no constant, such as 7.
	 */
	public static enum GsmSignal {
	    GSM_NO_ICON(0), GSM_1(1), GSM_2(2), GSM_3(3), GSM_4(4), GSM_5(5), GSM_6(6);
	    private int numVal;
	    GsmSignal(int numVal) {
	        this.numVal = numVal;
	    }
	    public int getNumVal() {
	        return numVal;
	    }
	    public static GsmSignal fromValue(int val){
	        for(GsmSignal s : GsmSignal.values())
                if(s.getNumVal()==val) return s;
	        return null;
	    }
	}
	
	/**
	 * getNumVal is package-private here, unlike in GsmSignal. fromValue(5) gives BATT_DEAD and
	 * fromValue(6) gives null.
	 */
	public static enum BatteryLevel{
		BATT_ABSENT(0), BATT_LEV_1(1), BATT_LEV_2(2), BATT_LEV_3(3), BATT_GOOD(4), BATT_DEAD(5);
		private int numVal;
		BatteryLevel(int numVal) {
			this.numVal = numVal;
		}
		int getNumVal() {
			return numVal;
		}
		public static BatteryLevel fromValue(int val){
			for(BatteryLevel s : BatteryLevel.values())
				if(s.getNumVal()==val) return s;
			return null;
		}
	}
	
	public static class RfDevice extends Device {
		public Integer indoor;
		public ArrayList<String> status;
		public String alarms;
		public ArrayList<Integer> position;
		public String sirPos;
		public String bypassable;
		public Integer access;
		public Integer privacy;
		public Integer path;
		public Integer shutReset;
		public Integer active;
		public Integer antimask;
		public Integer antirem;
		public Integer shutPulse;
		public Integer open;
		public Integer delayed;
		public String cmdRes;
		public ArrayList<Integer> repDevList;
		public ArrayList<Integer> visiblePartitions;
		public Integer enRepRec;
		public Integer pirImmun;
		public Integer mwEnab;
		public Integer mwPulse;
		public Integer pirPulse;
		public String pirSens;
		public String mwSens;
		public String inerSens;
		public Integer auxEnabled;
		public String auxBypassable;
		public Integer auxDelayed;
		public ArrayList<Integer> auxPartitions;
		public String mainBypassable;
		public Integer mainDelayed;
		public Integer mainEnabled;
		public Integer mainIndoor;
		public ArrayList<Integer> mainPartitions;
		//test devices
		public Integer testRes;
		public ArrayList<Integer> partitionsList;

		public Integer camera;
	}
	
	// enum and classes for outputs
	public static enum OutputType{
		OUT(0), SCENARIO(1), MOTOR(2), EVPROG(3), SMOKEGEN(4);
		private int numVal;
		OutputType(int numVal) {
			this.numVal = numVal;
		}
		int getNumVal() {
			return numVal;
		}
		static OutputType fromValue(int val){
			for(OutputType s : OutputType.values())
				if(s.getNumVal()==val) return s;
			return null;
		}
	}
	
	public static class ProgEvent{
		public Integer index;
		public String desc;
	}

    public static class SmokeDevice {
        public Integer index;
        public String desc;
    }

	public static class Output{
		public Integer index;
		public String desc;
		public Integer enabled;
		public Integer status;		
	}
	
	public static class Motor{
		public Integer index;
		public String desc;
	}

	
	public static enum ScenarioStatus{
		SCENARIO_RIPOSO(0),SCENARIO_ESECUZIONE(1), SCENARIO_ESEGUITO(2), SCENARIO_ANNULLATO(3);
		private int numVal;
		ScenarioStatus(int numVal) {
			this.numVal = numVal;
		}

		public int getNumVal() {
			return numVal;
		}
	}
	
	public static class Scenario{
		public Integer index;
		public String desc;
		public Integer icon;
		public Integer status;
        public Long startTime; //ora in secondi
        public Integer duration; //in sec
	}
	
	/**
	 * Numbering starts at 1, so fromValue(0) returns null.
	 */
	public static enum EventGroup implements Serializable {
		SYSTEM_EMERG(1), ALARM_AREAS(2), ARMING_AREAS(3), OTHER_EVENTS_AREAS(4), EVENT_PROG(5);
		private int numVal;
		EventGroup(int numVal) {
			this.numVal = numVal;
		}
		static EventGroup fromValue(int val){
			for(EventGroup s : EventGroup.values())
				if(s.getNumVal()==val) return s;
			return null;
		}
		public int getNumVal() {
			return numVal;
		}
	}
	
	public static class Event implements Serializable{
		public String type;
		public String desc;
		public Integer index;
		public Integer notifOnRestore;
		public Integer notifAlarm;
		public String notifCat;
		public ArrayList<String> sirens;
		public String defaultCat;
		public ArrayList<Integer> calls;
		public Integer callOnRestore;
		public String survCode;
		public Integer survEn; //ON,OFF
		public Integer survOnRestore; //ON,OFF
		public Integer page;
		public Integer stopCom;

	}
	
	public static class Recipient{
		public Integer index;
		public String num;
		public String name;
		public String use;//sms,ring,sms_ring
	}
	
	public static class HistoryEntry {
		public Integer index;
		public String date;
		public Integer category;
		public String event;
		public String par1;
		public String par2;
		public String par3;
		public Attachment attachment;
	}
	
	public static class User {
		public Integer index;
		public Integer enabled;
		public String type;
		public String desc;
		public ArrayList<Integer> partitionsList;
		public ArrayList<String> notif;
		public String user;
		public String padcode;
		public String password;
		public String defCode;
		public Integer armer;
		public Integer rcEnabled;
		public ArrayList<Integer> rcPartitions;
		public Integer rcStatus;
		public Integer otpReq;
		public Integer ondemandStatus;
		public Integer tagStatus;
		public Integer cmdEnabled;
		public Integer listPos;
		public Integer logged;
		public Integer noCfg;
	}
	
	public static class Attachment {
		public Integer imageCount;
		public String position;
	}
	
	//classe usata per i dati di test del sistema
	public static class TestInfo {
		public Integer maintVisible;
		public Integer sirenVisible;
	}
	
	public static class Image {
		//stato del trasferimento
		public String status; 
		//indice del sensore del quale ho l'immagine
		public Integer idSens; 
		//ID dell immagine in arrivo
		public Integer idImg;
		public Integer idHis; 
		public String data; 
		public Integer prog; 
	}

	/**
	 * Fields not set by the chosen constructor keep Java defaults: a spec built with a type and 10
	 * has min and max of 0 and null value lists. Condition is a non-static inner class, so
	 * creating one needs an existing CmdFieldSpec.
	 */
	public static class CmdFieldSpec {

		public class Condition {
			public int logged;
		}
		public String type;
		public int len;
		public int min;
		public int max;
		public int maxLen;
		public ArrayList<Integer> valuesInt;
		public ArrayList<String> valuesStr;
		public Condition cond;
		public CmdFieldSpec(String typ){
			type=typ;
		}
		public CmdFieldSpec(String type, int min, int max) {
			this.type = type;
			this.min = min;
			this.max = max;
		}
		public CmdFieldSpec(String type, int maxLen) {
			this.type = type;
			this.maxLen = maxLen;
		}
	}

	public static class Surveillance {
		public Integer code;
		public String primaryAddr; //indirizzo principale
		public Integer tcpPort; // Porta TCP
		public String secondaryAddr; //indirizzo alternativo per il server
		public Integer udpPort; //Porta UDP server
		//Telefono server per cid
		public String cidPhone;
		//Telefono data and sms
		public String smsDataPhone;
		public String priLanTest;
		public String priGprsTest;
		public String secLanTest;
		public String secGprsTest;
		public String cidTest;
		public String smsDataTest;
	}

}
