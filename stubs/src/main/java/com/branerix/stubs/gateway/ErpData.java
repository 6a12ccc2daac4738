/*
 * Stand-in for the ERP behind the web-service gateway (the c4ws services ResourceAssignment_WT,
 * Company and EmployeeGpsData, and the user details), which cannot be reached here. It loads its
 * own data from /gateway/gateway-data.xml, works the answers out from it (periods from the dates by
 * the Calendar WEEK_OF_YEAR rule of the default locale), and changes it in memory on each action.
 */
package com.branerix.stubs.gateway;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

final class ErpData {

    /** A SOAP fault: its message is the faultstring. */
    static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;

        Fault(String message) {
            super(message);
        }
    }

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS = "http://www.branerix.com/businessinterface/";
    private static final String TS = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] LISTS = {"Status", "Origin", "RejectionReason", "AssignmentStatus"};
    /** Written in this order; the rest of the upper-case attributes follow as origin fields. */
    private static final String[] CORE = {"BusinessObjectType", "BusinessObject", "Line", "DetailLine",
            "Sequence", "ObjectDescription", "Description", "PlannedStartDate", "PlannedFinishDate",
            "Status", "AssignmentStatus", "OriginStatus", "ActualStartDate", "ActualFinishDate",
            "AcceptTime", "RejectionReason"};

    private final Map<String, String> user;
    private final Map<String, String> employee;
    private final String picture;
    private final Set<String> holidays = new HashSet<>();
    private final List<Map<String, String>> companies = new ArrayList<>();
    private final Map<String, List<String[]>> lists = new LinkedHashMap<>();
    private final List<Map<String, String>> assignments = new ArrayList<>();
    private final Map<Map<String, String>, List<String[]>> notes = new IdentityHashMap<>();
    private final List<Map<String, String>> gpsData = new ArrayList<>();

    ErpData(InputStream in) throws Exception {
        Element root = parse(in).getDocumentElement();
        user = attributes(first(root, "user"));
        employee = attributes(first(root, "employee"));
        picture = first(root, "picture").getTextContent().trim();
        for (Element e : elements(root, "holiday")) holidays.add(e.getAttribute("date"));
        for (Element e : elements(root, "company")) companies.add(attributes(e));
        for (Element e : elements(root, "list")) {
            List<String[]> items = new ArrayList<>();
            for (Element i : elements(e, "item")) items.add(new String[]{i.getAttribute("id"), i.getAttribute("description")});
            lists.put(e.getAttribute("name"), items);
        }
        for (Element e : elements(root, "assignment")) {
            Map<String, String> a = attributes(e);
            List<String[]> texts = new ArrayList<>();
            for (Element n : elements(e, "note")) texts.add(new String[]{n.getAttribute("lang"), n.getTextContent().trim()});
            assignments.add(a);
            notes.put(a, texts);
        }
    }

    String userDetail() {
        return "{\"UserDetailList\":[{\"UserName\":\"" + user.get("UserName") + "\",\"UserGUID\":\"" + user.get("UserGUID") + "\"}]}";
    }

    String usersMe() {
        return "{\"response\":{\"userlist\":[{\"id\":\"" + user.get("id") + "\",\"ifsPersonId\":\"" + user.get("ifsPersonId") + "\"}]}}";
    }

    /** Answers one SOAP request to service (the last path segment), or throws the fault to send. */
    synchronized String soap(String service, byte[] body) throws Fault {
        Element envelope;
        try {
            envelope = parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            throw new Fault("Malformed request: " + e.getMessage());
        }
        Element soapBody = SOAP_NS.equals(envelope.getNamespaceURI()) ? firstNs(envelope, "Body") : null;
        Element op = soapBody == null ? null : firstChild(soapBody);
        if (op == null) throw new Fault("Malformed request: no SOAP Envelope with a Body");
        if (!(NS + service).equals(op.getNamespaceURI())) throw new Fault("Unknown service operation " + op.getNodeName());
        Element header = firstNs(envelope, "Header");
        String company = header == null ? null : text(header, "company");
        StringBuilder b = new StringBuilder();
        switch (service + "." + op.getLocalName()) {
            case "ResourceAssignment_WT.Show":
                show(b, company(company), op);
                break;
            case "ResourceAssignment_WT.Accept":
            case "ResourceAssignment_WT.Reject":
            case "ResourceAssignment_WT.SetTime":
            case "ResourceAssignment_WT.Complete":
                action(b, company(company), op);
                break;
            case "Company.List":
                companyList(b, op);
                break;
            case "EmployeeGpsData.Create":
                createGps(b, company(company), op);
                break;
            default:
                throw new Fault("Operation " + op.getLocalName() + " is not supported by " + service);
        }
        String name = op.getLocalName() + "Response";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
                + "\"><soapenv:Body><ns:" + name + " xmlns:ns=\"" + NS + service + "\"><" + name + "><DataArea>"
                + b + "</DataArea></" + name + "></ns:" + name + "></soapenv:Body></soapenv:Envelope>";
    }

    static String fault(String message) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"")
                .append(SOAP_NS).append("\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Server</faultcode>");
        leaf(b, "faultstring", message);
        return b.append("</soapenv:Fault></soapenv:Body></soapenv:Envelope>").toString();
    }

    /** An empty or missing company means the employee's default company; numbers compare as numbers. */
    private Map<String, String> company(String wanted) throws Fault {
        String number = wanted == null || wanted.isEmpty() ? employee.get("company") : wanted;
        for (Map<String, String> c : companies) {
            try {
                if (Integer.parseInt(c.get("number")) == Integer.parseInt(number)) return c;
            } catch (NumberFormatException ignored) {
                // not a company number
            }
        }
        throw new Fault("Company " + number + " does not exist");
    }

    private void show(StringBuilder b, Map<String, String> company, Element op) throws Fault {
        int year = number(op, "Year");
        String type = required(op, "PeriodType").toLowerCase(Locale.ROOT);
        int period = number(op, "PeriodNumber");
        Calendar day = Calendar.getInstance();
        day.clear();
        List<Calendar> days = new ArrayList<>();
        if (type.equals("week")) {
            Calendar jan = Calendar.getInstance();
            jan.set(year, Calendar.JANUARY, 1);
            if (period < 1 || period > jan.getActualMaximum(Calendar.WEEK_OF_YEAR)) throw new Fault("Week " + period + " does not exist in " + year);
            day.set(Calendar.YEAR, year);
            day.set(Calendar.WEEK_OF_YEAR, period);
            day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
            day.set(Calendar.HOUR_OF_DAY, 12);
            for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) days.add((Calendar) day.clone());
        } else if (type.equals("month")) {
            if (period < 1 || period > 12) throw new Fault("Month " + period + " does not exist");
            day.set(year, period - 1, 1, 12, 0);
            for (; day.get(Calendar.MONTH) == period - 1; day.add(Calendar.DAY_OF_MONTH, 1)) days.add((Calendar) day.clone());
        } else {
            throw new Fault("Unknown PeriodType " + type);
        }
        b.append("<ResourceAssignment_WT>");
        leaf(b, "Year", String.valueOf(year));
        leaf(b, "PeriodType", type);
        leaf(b, "PeriodNumber", String.valueOf(period));
        leaf(b, "Company", String.format(Locale.ROOT, "%04d", Integer.parseInt(company.get("number"))));
        leaf(b, "CompanyDesc", company.get("description"));
        leaf(b, "EmployeeID", employee.get("id"));
        leaf(b, "EmployeeName", employee.get("name"));
        leaf(b, "EmployeePicture", picture);
        leaf(b, "QMAssignmentStatusImplemented", company.get("qm"));
        for (String list : LISTS) {
            if (!"true".equalsIgnoreCase(text(op, list + "ListRequired"))) continue;
            b.append('<').append(list).append("List>");
            for (String[] item : lists.get(list)) {
                b.append('<').append(list).append('>');
                leaf(b, "ID", item[0]);
                leaf(b, "Description", item[1]);
                b.append("</").append(list).append('>');
            }
            b.append("</").append(list).append("List>");
        }
        // A new week starts on the locale's first day of the week; a month's edge weeks are partial.
        StringBuilder week = new StringBuilder();
        double weekHours = 0;
        for (int i = 0; i < days.size(); i++) {
            Calendar d = days.get(i);
            String date = format(d.getTime()).substring(0, 10);
            int dow = d.get(Calendar.DAY_OF_WEEK);
            double hours = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY || holidays.contains(date)
                    ? 0 : Double.parseDouble(employee.get("hoursPerDay"));
            weekHours += hours;
            week.append("<Day>");
            leaf(week, "Date", date);
            leaf(week, "DayAvailabilityInHours", hours(hours));
            assignments.stream()
                    .filter(a -> a.get("company").equals(company.get("number")) && a.get("PlannedStartDate").startsWith(date))
                    .sorted((x, y) -> x.get("PlannedStartDate").compareTo(y.get("PlannedStartDate")))
                    .forEach(a -> assignment(week, a));
            week.append("</Day>");
            if (i == days.size() - 1 || days.get(i + 1).get(Calendar.DAY_OF_WEEK) == d.getFirstDayOfWeek()) {
                b.append("<Week>");
                leaf(b, "WeekNumber", String.valueOf(d.get(Calendar.WEEK_OF_YEAR)));
                leaf(b, "WeekAvailabilityInHours", hours(weekHours));
                b.append(week).append("</Week>");
                week.setLength(0);
                weekHours = 0;
            }
        }
        b.append("</ResourceAssignment_WT>");
    }

    private void action(StringBuilder b, Map<String, String> company, Element op) throws Fault {
        Element request = firstChild(op);
        Element in = request == null ? null : first(request, "Assignment");
        if (in == null) throw new Fault("No Assignment in the " + op.getLocalName() + " request");
        Map<String, String> a = null;
        String key = company.get("number");
        for (int i = 0; i < 5; i++) key += "/" + required(in, CORE[i]);
        for (Map<String, String> candidate : assignments) {
            String k = candidate.get("company");
            for (int i = 0; i < 5; i++) k += "/" + candidate.get(CORE[i]);
            if (k.equals(key)) a = candidate;
        }
        if (a == null) throw new Fault("Assignment " + key + " does not exist");
        String status = a.get("Status").equals("canceled") ? "canceled" : a.get("AssignmentStatus");
        if (status.equals("rejected") || status.equals("completed") || status.equals("canceled")) {
            throw new Fault("Assignment " + key + " is " + status + " and cannot be changed");
        }
        String now = format(new Date());
        switch (op.getLocalName()) {
            case "Accept":
                if (!status.equals("assigned")) throw new Fault("Assignment " + key + " is " + status + ", only an assigned one can be accepted");
                a.put("AssignmentStatus", "accepted");
                a.put("AcceptTime", now);
                break;
            case "Reject":
                if (status.equals("started")) throw new Fault("Assignment " + key + " is started and cannot be rejected");
                String reason = required(in, "RejectionReason");
                if (lists.get("RejectionReason").stream().noneMatch(r -> r[0].equals(reason))) throw new Fault("Unknown rejection reason " + reason);
                a.put("AssignmentStatus", "rejected");
                a.put("RejectionReason", reason);
                break;
            case "SetTime":
                String startText = text(in, "ActualStartDate");
                String finishText = text(in, "ActualFinishDate");
                Date start = date(startText);
                Date finish = date(finishText);
                if (start == null) throw new Fault("ActualStartDate is required");
                if (finish != null && finish.before(start)) throw new Fault("ActualFinishDate " + finishText + " is before ActualStartDate " + startText);
                a.put("ActualStartDate", format(start));
                a.put("ActualFinishDate", finish == null ? "" : format(finish));
                if (finish != null) addHours(a, format(start), format(finish));
                boolean done = finish != null && !"true".equalsIgnoreCase(text(request, "FillTimeOnly"));
                a.put("AssignmentStatus", done ? "completed" : "started");
                a.put("Status", done ? "completed" : "in.progress");
                break;
            default: // Complete: a running clock stops now (or at its start, when that is still ahead)
                String running = a.get("ActualStartDate");
                if (!running.isEmpty() && a.get("ActualFinishDate").isEmpty()) {
                    String stop = now.compareTo(running) > 0 ? now : running;
                    a.put("ActualFinishDate", stop);
                    addHours(a, running, stop);
                }
                a.put("AssignmentStatus", "completed");
                a.put("Status", "completed");
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis(a.get("PlannedStartDate")));
        b.append("<ResourceAssignment_WT>");
        leaf(b, "Year", String.valueOf(day.get(Calendar.YEAR)));
        b.append("<Week>");
        leaf(b, "WeekNumber", String.valueOf(day.get(Calendar.WEEK_OF_YEAR)));
        b.append("<Day>");
        leaf(b, "Date", a.get("PlannedStartDate").substring(0, 10));
        assignment(b, a);
        b.append("</Day></Week></ResourceAssignment_WT>");
    }

    private void companyList(StringBuilder b, Element op) {
        // The filter's "Company.CompanyType eq <type>" expressions, or-ed; none means every company.
        Set<String> types = new HashSet<>();
        for (Element e : elements(op, "ComparisonExpression")) {
            if ("Company.CompanyType".equals(text(e, "attributeName")) && "eq".equals(text(e, "comparisonOperator"))) {
                types.add(text(e, "instanceValue"));
            }
        }
        for (Map<String, String> c : companies) {
            if (!types.isEmpty() && !types.contains(c.get("type"))) continue;
            b.append("<Company>");
            leaf(b, "CompanyNumber", c.get("number"));
            leaf(b, "CompanyDescription", c.get("description"));
            leaf(b, "CompanyType", c.get("type"));
            leaf(b, "IsSitesActive", c.get("sitesActive"));
            b.append("</Company>");
        }
    }

    private void createGps(StringBuilder b, Map<String, String> company, Element op) throws Fault {
        Element in = first(op, "EmployeeGpsData");
        if (in == null) throw new Fault("No EmployeeGpsData in the Create request");
        String employeeId = required(in, "employee");
        if (!employeeId.equals(employee.get("id"))) throw new Fault("Employee " + employeeId + " does not exist");
        Map<String, String> gps = new LinkedHashMap<>();
        gps.put("employee", employeeId);
        try {
            double lat = Double.parseDouble(required(in, "gpsLatitude"));
            double lon = Double.parseDouble(required(in, "gpsLongitude"));
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new NumberFormatException("out of range");
            gps.put("gpsLatitude", String.valueOf(lat));
            gps.put("gpsLongitude", String.valueOf(lon));
        } catch (NumberFormatException e) {
            throw new Fault("Invalid GPS position: " + e.getMessage());
        }
        Date when = date(required(in, "registrationDate"));
        if (when == null) throw new Fault("registrationDate is required");
        gps.put("registrationDate", format(when));
        gps.put("company", company.get("number"));
        gpsData.add(gps);
        b.append("<EmployeeGpsData>");
        for (Map.Entry<String, String> e : gps.entrySet()) leaf(b, e.getKey(), e.getValue());
        b.append("</EmployeeGpsData>");
    }

    private void assignment(StringBuilder b, Map<String, String> a) {
        b.append("<Assignment>");
        List<String> core = List.of(CORE);
        for (String name : CORE) {
            String value = a.getOrDefault(name, "");
            if (!value.isEmpty() || !(name.equals("AcceptTime") || name.equals("RejectionReason") || name.equals("Description"))) leaf(b, name, value);
        }
        // Value and UOM with nothing between them: the app reads them as the first two child nodes.
        long planned = millis(a.get("PlannedFinishDate")) - millis(a.get("PlannedStartDate"));
        b.append("<PlannedDuration><Value>").append(hours(planned / 3600000.0)).append("</Value><UOM>h</UOM></PlannedDuration>");
        b.append("<ActualDuration><Value>").append(hours(Double.parseDouble(a.get("actualHours")))).append("</Value><UOM>h</UOM></ActualDuration>");
        for (Map.Entry<String, String> e : a.entrySet()) {
            if (Character.isUpperCase(e.getKey().charAt(0)) && !core.contains(e.getKey())) leaf(b, e.getKey(), e.getValue());
        }
        // Notes come before the Location: the app takes the first Text when no language matches.
        List<String[]> texts = notes.get(a);
        if (!texts.isEmpty()) {
            b.append("<Notes>");
            for (String[] t : texts) b.append("<Text languageID=\"").append(escape(t[0])).append("\">").append(escape(t[1])).append("</Text>");
            b.append("</Notes>");
        }
        if (a.containsKey("address")) {
            b.append("<Location>");
            for (String line : a.get("address").split("\\|")) b.append("<AddressLine><Text>").append(escape(line)).append("</Text></AddressLine>");
            b.append("</Location>");
        }
        b.append("</Assignment>");
    }

    private static void addHours(Map<String, String> a, String start, String finish) {
        double total = Double.parseDouble(a.get("actualHours")) + (millis(finish) - millis(start)) / 3600000.0;
        a.put("actualHours", hours(total));
    }

    private static String hours(double hours) {
        return String.format(Locale.ROOT, "%.2f", hours);
    }

    private static String format(Date date) {
        return new SimpleDateFormat(TS, Locale.ROOT).format(date);
    }

    /** A stored (already checked) date and time. */
    private static long millis(String stored) {
        try {
            return new SimpleDateFormat(TS, Locale.ROOT).parse(stored).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null for an empty value or the text "null" (how the app writes a missing date). */
    private static Date date(String value) throws Fault {
        if (value == null || value.isEmpty() || value.equals("null")) return null;
        try {
            return new SimpleDateFormat(TS, Locale.ROOT).parse(value);
        } catch (ParseException e) {
            throw new Fault("Invalid date " + value + ", expected " + TS.replace("'", ""));
        }
    }

    private static int number(Element scope, String name) throws Fault {
        String value = required(scope, name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Fault(name + " " + value + " is not a number");
        }
    }

    private static String required(Element scope, String name) throws Fault {
        String value = text(scope, name);
        if (value == null || value.isEmpty()) throw new Fault(name + " is required");
        return value;
    }

    /** Trimmed text of the first descendant element with that name, or null. */
    private static String text(Element scope, String name) {
        Element e = first(scope, name);
        return e == null ? null : e.getTextContent().trim();
    }

    private static Element first(Element scope, String name) {
        return (Element) scope.getElementsByTagName(name).item(0);
    }

    private static Element firstNs(Element scope, String localName) {
        return (Element) scope.getElementsByTagNameNS(SOAP_NS, localName).item(0);
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static List<Element> elements(Element scope, String name) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = scope.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) result.add((Element) nodes.item(i));
        return result;
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> result = new LinkedHashMap<>();
        NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); i++) result.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        return result;
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
        return builder.parse(in);
    }

    private static void leaf(StringBuilder b, String name, String text) {
        b.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
