/*
 * Builds SOAP request envelopes as plain strings for the resource assignment service, the employee
 * GPS service and the company list, and parses their XML responses (plus one JSON user response)
 * into model objects. A single lazily created instance keeps the status, origin, rejection reason
 * and assignment status lookup lists and the PeriodResponseValues from the last successful
 * assignments parse. getAssignmentsBody asks the server for a lookup list only while that list is
 * empty, and parseAssignments fills the empty lists and sets the period values. The set-time body
 * built in this class reads the year and week number from those values, so parseAssignments must
 * have succeeded before it is called. Every parse goes through getDocumentElement, which returns
 * null on any parse failure, and each parse method catches its own exceptions, returning null, an
 * empty string or a partial list, or leaving the passed objects partly filled.
 */
package com.branerix.ln.resourceassignments.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branerix.ln.resourceassignments.datasharing.HoursOpenHelper;
import com.branerix.ln.resourceassignments.models.AAssignmentStatus;
import com.branerix.ln.resourceassignments.models.AOrigin;
import com.branerix.ln.resourceassignments.models.ARejectionReason;
import com.branerix.ln.resourceassignments.models.AStatus;
import com.branerix.ln.resourceassignments.models.AssignmentRequest;
import com.branerix.ln.resourceassignments.models.Company;
import com.branerix.ln.resourceassignments.models.PeriodResponseValues;
import com.branerix.ln.resourceassignments.models.RAssignment;
import com.branerix.ln.resourceassignments.models.RDay;
import com.branerix.ln.resourceassignments.models.RWeek;
import com.branerix.ln.resourceassignments.models.UserData;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One shared instance per process, reached through getInstance; the lookup lists and period values
 * it holds live across calls and are read by request builders as well as written by the parsers,
 * so callers on different threads share the same mutable state.
 */
public class XMLParser {

	/**
	 * The single instance, created on the first getInstance call and never replaced, so the
	 * Context passed on that first call is the one kept for the life of the process.
	 */
	private static XMLParser xmlParser;

	public static final String ORIGIN_AVAILABLE = "available";

	/**
	 * Replaced with a fresh object each time parseAssignments finds a DataArea element; year and
	 * periodNumber come from that response and are read by the set-time request body, so it is
	 * null until the first successful assignments parse.
	 */
	private PeriodResponseValues periodResponseValues;

	/**
	 * Context from the first getInstance caller, used to reach SharedValues and RequestProperties
	 * for the company, employee ID and user data.
	 */
	private Context mContext;

	/**
	 * Assigned only inside parseAssignments; getUserData uses its own local RequestProperties
	 * instead of this field.
	 */
	private RequestProperties requestProperties;

	/**
	 * Filled from Status elements only while it is empty; while empty, getAssignmentsBody adds
	 * StatusListRequired so the server sends the list. Cleared when the response company differs
	 * from the stored one.
	 */
	private ArrayList<AStatus> mStatusNames = new ArrayList<AStatus>();

	/**
	 * Filled from Origin elements only while empty, skipping the entry whose ID is not.applicable;
	 * an empty list makes getAssignmentsBody request OriginListRequired.
	 */
	private ArrayList<AOrigin> mOriginNames = new ArrayList<AOrigin>();

	/**
	 * Filled from RejectionReason elements that carry both ID and Description children, only while
	 * the list is empty; an empty list makes getAssignmentsBody request
	 * RejectionReasonListRequired.
	 */
	private ArrayList<ARejectionReason> mRejectReasons = new ArrayList<ARejectionReason>();

	/**
	 * Filled only while empty, like the other lookup lists, but getAssignmentsBody requests
	 * AssignmentStatusListRequired on every call regardless of its size.
	 */
	private ArrayList<AAssignmentStatus> mAssignmentStatuses = new ArrayList<AAssignmentStatus>();

	/**
	 * Synchronized so two threads making the first call cannot create two instances; once the
	 * instance exists, pContext is ignored.
	 */
	public static synchronized XMLParser getInstance(Context pContext) {
		if (xmlParser == null) {
			xmlParser = new XMLParser(pContext);
		}
		return xmlParser;
	}

	/**
	 * Private so instances come only from getInstance; it just stores the context and leaves all
	 * lists empty and periodResponseValues null.
	 */
	private XMLParser(Context pContext) {
		mContext = pContext;
	}

	/**
	 * getting statuses names.
	 *
	 * @return statuses list.
	 */
	public ArrayList<AStatus> getStatuses() {
		// Returns the live list held by this instance, not a copy, so a caller that clears or adds
		// to it changes what getAssignmentsBody requests next.
		return this.mStatusNames;
	}

	/**
	 * getting origins names.
	 *
	 * @return origins list.
	 */
	public ArrayList<AOrigin> getOrigins() {
		// Live list, as with getStatuses; the not.applicable origin is never in it because
		// parseAssignments skips it.
		return this.mOriginNames;
	}

	/**
	 * @return reject reasons list.
	 */
	public ArrayList<ARejectionReason> getRejectReasons() {
		// Live list; parseAssignments clears it through this getter when the company changes.
		return this.mRejectReasons;
	}

	/**
	 * Live list of assignment statuses; empty until a response containing AssignmentStatus lookup
	 * entries has been parsed.
	 */
	public ArrayList<AAssignmentStatus> getAssignmentStatuses() {
		return this.mAssignmentStatuses;
	}

	/**
	 * Null until parseAssignments has parsed a response with a DataArea; after a failed parse it
	 * may hold an object whose year and period number were never set.
	 */
	public PeriodResponseValues getPeriodResponseValues() {
		return this.periodResponseValues;
	}

	/**
	 * Builds the GPS create envelope from the stored company, the employee ID from
	 * RequestProperties and the given coordinates, stamped with the current device time; the
	 * coordinates use Java's default double-to-string form, so 52.37 is written as 52.37.
	 */
	public String getEmployeeGPSData(double lat, double lon) {
		// The pattern has no time zone part, which matches the LocalTime="true" flag in the
		// ControlArea; the English locale keeps the digits and separators in ASCII whatever the
		// device language is.
		String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				Locale.ENGLISH).format(Calendar.getInstance().getTime());

		// Values are concatenated without XML escaping, so the company and employee ID go into the
		// envelope exactly as stored.
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:emp=\"http://www.branerix.com/businessinterface/EmployeeGpsData\">\n"
				+ "   <soapenv:Header>\n"
				+ "      <emp:Activation>\n"
				+ "         <company>"
				+ SharedValues.getInstance(mContext).getCompany()
				+ "</company>\n"
				+ "      </emp:Activation>\n"
				+ "   </soapenv:Header>\n"
				+ "   <soapenv:Body>\n"
				+ "      <emp:Create>\n"
				+ "         <CreateRequest>\n"
				+ "<ControlArea LocalTime=\"true\" />"
				+ "            <DataArea>\n"
				+ "               <EmployeeGpsData>\n"
				+ "                  <employee>"
				+ RequestProperties.getInstance(mContext).getEmpId()
				+ "</employee>\n"
				+ "                  <gpsLatitude>"
				+ lat
				+ "</gpsLatitude>\n"
				+ "                  <gpsLongitude>"
				+ lon
				+ "</gpsLongitude>\n"
				+ "                  <registrationDate>"
				+ date
				+ "</registrationDate>\n"
				+ "                  \n"
				+ "               </EmployeeGpsData>\n"
				+ "            </DataArea>\n"
				+ "         </CreateRequest>\n"
				+ "      </emp:Create>\n"
				+ "   </soapenv:Body>\n"
				+ "</soapenv:Envelope>";

	}

	/**
	 * Creating body for getting assignments.
	 *
	 * @param company          requested company.
	 * @param assignmentRequest assignment request.
	 * @return soap body.
	 */
	public String getAssignmentsBody(String company,
									 AssignmentRequest assignmentRequest) {
		// A builder is used because the lookup-list flags below are appended conditionally between
		// the fixed opening and closing parts.
		StringBuilder body = new StringBuilder();
		// For a non-empty company the Activation header gets a company element; for an empty one
		// the ternary appends the empty string itself, leaving Activation empty. A null company
		// throws NullPointerException from isEmpty before anything is built.
		body.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:res=\"http://www.branerix.com/businessinterface/ResourceAssignment_WT\">\n"
				+ "   <soapenv:Header>\n"
				+ "      <res:Activation>\n"
				+ (!company.isEmpty() ? "<company>"+company+"</company>\n" : company)
				+ "      </res:Activation>\n"
				+ "   </soapenv:Header>\n"
				+ "   <soapenv:Body>\n"
				+ "      <res:Show>\n"
				+ "         <ShowRequest>\n"
				+ "            <ControlArea LocalTime=\"true\">\n"
				+ "            </ControlArea>\n"
				+ "            <DataArea>\n"
				+ "               <ResourceAssignment_WT>\n"
				+ "                  <Year>"
				+ assignmentRequest.requestYear
				+ "</Year>\n"
				+ "                  <PeriodType>"
				+ assignmentRequest.requestPeriodType
				+ "</PeriodType>\n"
				+ "                  <PeriodNumber>"
				+ assignmentRequest.requestPeriodNumber
				+ "</PeriodNumber>\n");
		// adding optional fields to body string.
		if (mStatusNames.size() == 0) {
			// Only asked for while no statuses are cached, so after a successful parse the server
			// is not asked again until the list is cleared on a company change.
			body.append("<StatusListRequired>true</StatusListRequired>\n");
		}

		if (mOriginNames.size() == 0) {
			// Same rule as the status flag: requested only while mOriginNames is empty.
			body.append("<OriginListRequired>true</OriginListRequired>\n");
		}

		if (mRejectReasons.size() == 0) {
			// Same rule: requested only while mRejectReasons is empty.
			body.append("<RejectionReasonListRequired>true</RejectionReasonListRequired>\n");
		}

		// Always requested, although parseAssignments reads AssignmentStatus lookup entries only
		// while mAssignmentStatuses is empty.
		body.append("<AssignmentStatusListRequired>true</AssignmentStatusListRequired>\n");

		// Closes the elements opened in the first append; the optional flags above must stay
		// between these two appends to remain inside ResourceAssignment_WT.
		body.append("   </ResourceAssignment_WT>\n"
				+ "            </DataArea>\n"
				+ "         </ShowRequest>\n"
				+ "      </res:Show>\n"
				+ "   </soapenv:Body>\n"
				+ "</soapenv:Envelope>");
		// The request carries the year, period type and period number from assignmentRequest as
		// given, with no validation.
		return body.toString();
	}

	/**
	 * Creating body for accept request.
	 *
	 * @param day        day object.
	 * @param assignment assignment object.
	 * @return soap body.
	 */
	public String getServiceOrderAcceptRequestBody(RDay day,
			RAssignment assignment) {
		// creating body and return it.
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:res=\"http://www.branerix.com/businessinterface/ResourceAssignment_WT\">\n"
				+ "<soapenv:Header>\n"
				+ "<res:Activation>\n"
				+ "<company>"+SharedValues.getInstance(mContext).getCompany()+"</company>\n"
				+ "</res:Activation>\n"
				+ "</soapenv:Header>\n"
				+ "<soapenv:Body>\n"
				+ "<res:Accept>\n"
				+ "<AcceptRequest>\n"
				+ "<ControlArea LocalTime=\"true\"/>\n"
				+ "<DataArea>\n"
				+ "<ResourceAssignment_WT>\n"
				+ "<Year>"
				+ periodResponseValues.year
				+ "</Year>\n"
				+ "<Week>\n"
				+ "<WeekNumber>"
				+ periodResponseValues.periodNumber
				+ "</WeekNumber>\n"
				+ "<Day>\n"
				+ "<Date>"
				+ day.rDate
				+ "</Date>\n"
				+ "<Assignment>\n"
				+ "<BusinessObjectType>"
				+ assignment.rBusinessObjectType
				+ "</BusinessObjectType>\n"
				+ "<BusinessObject>"
				+ assignment.rBusinessObject
				+ "</BusinessObject>\n"
				+ "<Line>"
				+ assignment.rLine
				+ "</Line>\n"
				+ "<DetailLine>"
				+ assignment.rDetailLine
				+ "</DetailLine>\n"
				+ "<Sequence>"
				+ assignment.rSequence
				+ "</Sequence>\n"
				+ "</Assignment>\n"
				+ "</Day>\n"
				+ "</Week>\n"
				+ "</ResourceAssignment_WT>\n"
				+ "</DataArea>\n"
				+ "</AcceptRequest>\n" + "</res:Accept>\n" + "</soapenv:Body>\n"
				+ "</soapenv:Envelope>";
	}

	/**
	 * Creating body for reject request.
	 *
	 * @param day             day object.
	 * @param assignment      assignment object.
	 * @param rejectionReason rejection reason.
	 * @return soap body.
	 */
	public String getServiceOrderRejectRequestBody(RDay day,
			RAssignment assignment, String rejectionReason) {
		// creating soap body and return it.
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:res=\"http://www.branerix.com/businessinterface/ResourceAssignment_WT\">\n"
				+ "<soapenv:Header>\n"
				+ "<res:Activation>\n"
				+ "<company>"+SharedValues.getInstance(mContext).getCompany()+"</company>\n"
				+ "</res:Activation>\n"
				+ "</soapenv:Header>\n"
				+ "<soapenv:Body>\n"
				+ "<res:Reject>\n"
				+ "<RejectRequest>\n"
				+ "<ControlArea LocalTime=\"true\"/>\n"
				+ "<DataArea>\n"
				+ "<ResourceAssignment_WT>\n"
				+ "<Year>"
				+ periodResponseValues.year
				+ "</Year>\n"
				+ "<Week>\n"
				+ "<WeekNumber>"
				+ periodResponseValues.periodNumber
				+ "</WeekNumber>\n"
				+ "<Day>\n"
				+ "<Date>"
				+ day.rDate
				+ "</Date>\n"
				+ "<Assignment>\n"
				+ "<BusinessObjectType>"
				+ assignment.rBusinessObjectType
				+ "</BusinessObjectType>\n"
				+ "<BusinessObject>"
				+ assignment.rBusinessObject
				+ "</BusinessObject>\n"
				+ "<Line>"
				+ assignment.rLine
				+ "</Line>\n"
				+ "<DetailLine>"
				+ assignment.rDetailLine
				+ "</DetailLine>\n"
				+ "<Sequence>"
				+ assignment.rSequence
				+ "</Sequence>\n"
				+ "<RejectionReason>"
				+ rejectionReason
				+ "</RejectionReason>\n"
				+ "</Assignment>\n"
				+ "</Day>\n"
				+ "</Week>\n"
				+ "</ResourceAssignment_WT>\n"
				+ "</DataArea>\n"
				+ "</RejectRequest>\n"
				+ "</res:Reject>\n"
				+ "</soapenv:Body>\n"
				+ "</soapenv:Envelope>";
	}

	/**
	 * assignment complete request.
	 *
	 * @param day        day object.
	 * @param assignment assignment object.
	 * @return soap body.
	 */
	public String getCompleteRequestBody(RDay day, RAssignment assignment) {
		// creating soap body and return it.
		return "<?xml version=\"1.0\"?>\n"
				+ "<soapenv:Envelope xmlns:res=\"http://www.branerix.com/businessinterface/ResourceAssignment_WT\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
				+ "<soapenv:Header>\n" + "<res:Activation>\n"
				+ "<company>"+SharedValues.getInstance(mContext).getCompany()+"</company>\n"
				+ "</res:Activation>\n" + "</soapenv:Header>\n"
				+ "<soapenv:Body>\n" + "<res:Complete>\n"
				+ "<CompleteRequest>\n"
				+ "<ControlArea LocalTime = \"true\">\n" + "</ControlArea>\n"
				+ "<DataArea>\n" + "<ResourceAssignment_WT>\n" + "<Year>"
				+ periodResponseValues.year + "</Year>\n" + "<Week>\n"
				+ "<WeekNumber>" + periodResponseValues.periodNumber
				+ "</WeekNumber>\n" + "<Day>\n" + "<Date>" + day.rDate
				+ "</Date>\n" + "<Assignment>\n" + "<BusinessObjectType>"
				+ assignment.rBusinessObjectType + "</BusinessObjectType>\n"
				+ "<BusinessObject>" + assignment.rBusinessObject
				+ "</BusinessObject>\n" + "<Line>" + assignment.rLine
				+ "</Line>\n" + "<DetailLine>" + assignment.rDetailLine
				+ "</DetailLine>\n" + "<Sequence>" + assignment.rSequence
				+ "</Sequence>\n" + "</Assignment>\n" + "</Day>\n"
				+ "</Week>\n" + "</ResourceAssignment_WT>\n" + "</DataArea>\n"
				+ "</CompleteRequest>\n" + "</res:Complete>\n"
				+ "</soapenv:Body>\n" + "</soapenv:Envelope>";
	}

	/**
	 * Builds the SetTime envelope for one assignment: FillTimeOnly is written through string
	 * conversion, so true gives true and a null Boolean gives the text null. Year and WeekNumber
	 * come from periodResponseValues, which throws NullPointerException if no assignments response
	 * has been parsed yet. The assignment is identified by the same five elements the other action
	 * bodies send (BusinessObjectType, BusinessObject, Line, DetailLine, Sequence), followed by
	 * its actual start and finish dates.
	 */
	public String getActionRequestBody(RDay day, RAssignment assignment,
			Boolean fillTimeOnly) {
		// creating soap body and return it.
		return "<?xml version=\"1.0\"?>\n"
				+ "<soapenv:Envelope xmlns:res=\"http://www.branerix.com/businessinterface/ResourceAssignment_WT\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
				+ "<soapenv:Header>\n" + "<res:Activation>\n"
				+ "<company>"+SharedValues.getInstance(mContext).getCompany()+"</company>\n"
				+ "</res:Activation>\n" + "</soapenv:Header>\n"
				+ "<soapenv:Body>\n" + "<res:SetTime>\n"
				+ "<SetTimeRequest>\n"
				+ "<ControlArea LocalTime = \"true\">\n" + "</ControlArea>\n"
				+ "<DataArea>\n" + "<ResourceAssignment_WT>\n"
				+ "<FillTimeOnly>" + fillTimeOnly + "</FillTimeOnly>\n"
				+ "<Year>" + periodResponseValues.year + "</Year>\n" + "<Week>\n"
				+ "<WeekNumber>" + periodResponseValues.periodNumber
				+ "</WeekNumber>\n" + "<Day>\n" + "<Date>" + day.rDate
				+ "</Date>\n" + "<Assignment>\n" + "<BusinessObjectType>"
				+ assignment.rBusinessObjectType + "</BusinessObjectType>\n"
				+ "<BusinessObject>" + assignment.rBusinessObject
				+ "</BusinessObject>\n" + "<Line>" + assignment.rLine
				+ "</Line>\n" + "<DetailLine>" + assignment.rDetailLine
				+ "</DetailLine>\n" + "<Sequence>" + assignment.rSequence
				+ "</Sequence>\n" + "<ActualStartDate>"
				+ assignment.rActualStartDate + "</ActualStartDate>\n"
				+ "<ActualFinishDate>" + assignment.rActualFinishDate
				+ "</ActualFinishDate>\n" + "</Assignment>\n" + "</Day>\n"
				+ "</Week>\n" + "</ResourceAssignment_WT>\n" + "</DataArea>\n"
				+ "</SetTimeRequest>\n" + "</res:SetTime>\n"
				+ "</soapenv:Body>\n" + "</soapenv:Envelope>";
	}

	/**
	 * Creating Xml document from xml string parameter.
	 *
	 * @param response xml string.
	 * @return Document object.
	 */
	private Document getDocumentElement(String response) {
		// creating document object.
		Document doc = null;
		// creating DocumentBuilderFactory object.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Every failure in configuring or parsing is caught below and turned into a null return,
		// so callers test for null instead of handling exceptions.
		try {

			// Entity references are kept as reference nodes instead of being replaced by their
			// content in the resulting tree.
			dbf.setExpandEntityReferences(false);
			// refusing external entities where the parser supports it.
			try {
				// Some parser implementations reject this feature name; catching the exception
				// here lets the builder still be created with the remaining settings.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			try {
				// Same approach for parameter entities: an unsupported feature is skipped rather
				// than failing the whole parse.
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			// creating DocumentBuilder object from factory's object.
			DocumentBuilder db = dbf.newDocumentBuilder();
			// initializing InputSource.
			InputSource is = new InputSource();
			// setting string as a character stream for input source.
			is.setCharacterStream(new StringReader(response));
			// creating document from created document builder object.
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			// The factory could not produce a builder with the requested settings; the caller gets
			// null.
			e.printStackTrace();
			Log.e("Error:", e.getMessage());
			return null;
		} catch (SAXException e) {
			// Raised for malformed XML, such as an HTML error page or a truncated response; the
			// caller gets null.
			e.printStackTrace();
			Log.e("Error:", e.getMessage());
			return null;
		} catch (IOException e) {
			// Reading from an in-memory StringReader leaves little room for IO errors, but the
			// parse signature requires handling them.
			e.printStackTrace();
			Log.e("Error:", e.getMessage());
			return null;
		} catch (Exception e) {
			// Catches anything else, for example a null response, where the StringReader
			// constructor throws NullPointerException.
			e.printStackTrace();
			Log.e("Error:", e.getMessage());
			return null;
		}
		// returning created document.
		return doc;
	}

	/**
	 * Static because it needs only SharedValues; joins the gateway base URL, a slash, the tenant
	 * ID and a fixed service path, so a base URL ending in a slash yields a double slash.
	 */
	public static String getURLForEmployeeGPSData(Context pContext) {
		return SharedValues.getInstance(pContext).getBaseURLIONGateWay() + "/"
				+ SharedValues.getInstance(pContext).getTenantId()
				+ "/LN/c4ws/services/EmployeeGpsData";
	}

	/**
	 * parse assignments from response.
	 *
	 * @param response soap response.
	 * @return weeks with assignments.
	 */
	public ArrayList<RWeek> parseAssignments(String response) {
		// creating list of weeks.
		ArrayList<RWeek> weeksArray = new ArrayList<RWeek>();

		// Any missing required element (item(0) returns null, then getTextContent throws) or
		// unparsable number lands in the catch below and the method returns null; side effects
		// made before the failure, such as the saved company, cleared lists and new
		// periodResponseValues, stay in place.
		try {
			// getting Xml document from given string.
			Document doc = getDocumentElement(response);
			// if document isn't null.
			if (doc != null) {
				// getting DataArea tag.
				NodeList nodeList = doc.getElementsByTagName("DataArea");
				// A response without any DataArea element, such as a SOAP fault, is treated as a
				// fault; the method then skips everything and returns null.
				boolean isFaultResponse = !(nodeList != null && nodeList
						.getLength() > 0);
				if (!isFaultResponse) {
					// creting PeriodResponseValues object.
					periodResponseValues = new PeriodResponseValues();
					// Kept in the field so the employee values read below go to the same
					// RequestProperties instance.
					requestProperties = RequestProperties
							.getInstance(mContext);

					// getElementsByTagName searches the whole document in order, so the first Year
					// element anywhere is used; Year, PeriodType, PeriodNumber and Company are
					// required and a missing one aborts the parse.
					String yearStr = doc.getElementsByTagName("Year").item(0)
							.getTextContent().trim();
					String periodTypeStr = doc
							.getElementsByTagName("PeriodType").item(0)
							.getTextContent().trim();
					String periodNumberStr = doc
							.getElementsByTagName("PeriodNumber").item(0)
							.getTextContent().trim();
					// The company read here is both compared with the stored company and then
					// saved.
					String companyStr = doc.getElementsByTagName("Company")
							.item(0).getTextContent().trim();

					// CompanyDesc is optional; when absent the previously saved description is
					// left unchanged.
					if (doc.getElementsByTagName("CompanyDesc") != null && doc.getElementsByTagName("CompanyDesc").item(0)!= null) {
						String companyDescStr = doc
								.getElementsByTagName("CompanyDesc").item(0)
								.getTextContent().trim();
						SharedValues.getInstance(mContext).setCompanyDesc(companyDescStr);
					}


					// Compares the stored company with the value Utils.getCompany returns for the
					// response company. On a mismatch the cached lookups and employee fields are
					// dropped; because the clearing happens before the lookup parsing below, the
					// now-empty lists are refilled from this same response, and if it lacks them
					// they stay empty so the next getAssignmentsBody asks for them.
					if (!SharedValues.getInstance(mContext).getCompany()
							.equals(Utils.getCompany(companyStr))){
						// getInstance returns this same object here, so these calls clear this
						// instance's own lists.
						XMLParser.getInstance(mContext).getOrigins().clear();
						XMLParser.getInstance(mContext).getStatuses().clear();
						XMLParser.getInstance(mContext).getRejectReasons().clear();
						XMLParser.getInstance(mContext).getAssignmentStatuses().clear();

						// EmployeeID and EmployeeName are set again just below; EmployeePicture
						// stays null unless this response carries one.
						RequestProperties.getInstance(mContext).setEmpId(null);
						RequestProperties.getInstance(mContext).setEmpName(null);
						RequestProperties.getInstance(mContext).setEmpPicture(null);
					}

					// Saved after the comparison, so the next response is compared against this
					// company.
					SharedValues.getInstance(mContext).saveCompany(companyStr);

					// EmployeeID and EmployeeName are optional; when absent, null is stored,
					// overwriting any earlier value.
					requestProperties
							.setEmpId(doc.getElementsByTagName("EmployeeID").item(0) != null ? doc.getElementsByTagName("EmployeeID").item(0).getTextContent().trim(): null);
					requestProperties
							.setEmpName(doc.getElementsByTagName("EmployeeName").item(0) != null  ? doc.getElementsByTagName("EmployeeName").item(0).getTextContent().trim(): null);



					//Optional
					if (doc.getElementsByTagName("EmployeePicture")!= null && doc.getElementsByTagName("EmployeePicture").item(0) != null )
						requestProperties.setEmpPicture(doc.getElementsByTagName("EmployeePicture").item(0).getTextContent().trim());

					// Null when the QMAssignmentStatusImplemented element is absent, otherwise its
					// trimmed text.
					String qmImplementedStr = doc.getElementsByTagName("QMAssignmentStatusImplemented") != null &&
							doc.getElementsByTagName("QMAssignmentStatusImplemented").item(0) != null  ?
							doc.getElementsByTagName("QMAssignmentStatusImplemented").item(0).getTextContent().trim() : null;

					// QM is treated as disabled only when the element exists and reads false in
					// any letter case; an absent element, an empty one or true all leave it
					// enabled. Example: FALSE gives qmEnabled false, an empty element gives true.
					boolean qmEnabled = !(qmImplementedStr != null &&
							qmImplementedStr.equalsIgnoreCase("false"));

					// A non-numeric PeriodNumber throws NumberFormatException, caught below;
					// periodResponseValues then already refers to the new object with neither
					// number set.
					periodResponseValues.periodNumber = Integer
							.parseInt(periodNumberStr);
					periodResponseValues.year = Integer.parseInt(yearStr);


					// Logs the raw strings for tracing; periodTypeStr is read only for this log
					// line.
					Utils.trackLogThread("year - " + yearStr + " , period number  - " + periodNumberStr + " , period type  - " + periodTypeStr + " , company  - " + companyStr);

					// triggered when status have not exist.
					if (mStatusNames.size() == 0) {

						// Tag search covers the whole document, so Status elements inside
						// assignments are matched too; those hold plain text with no ID child, so
						// getValue returns null and the null check below drops them.
						nodeList = doc.getElementsByTagName("Status");
						if (nodeList != null && nodeList.getLength() > 0) {
							for (int position = 0; position < nodeList
									.getLength(); position++) {

								// getElementsByTagName returns only element nodes, so the cast
								// cannot fail.
								Element element = (Element) nodeList
										.item(position);
								// getValue takes the first text node of the first descendant with
								// that tag, untrimmed, or null when the tag is missing or has no
								// text.
								String id   = getValue(element, "ID");
								String description = getValue(element, "Description");

								// Entries missing either an ID or a Description are dropped, which
								// also filters out the assignment-level Status elements.
								if (id != null && description != null){
									AStatus status = new AStatus();
									status.id = id;
									status.description = description;
									mStatusNames.add(status);
								}

							}

							// Logged only when Status elements were found; the size counts entries
							// that passed the null check.
							Utils.trackLogThread("statuses list size  " + mStatusNames.size());
						}
					}

					// triggered when origins have not exist.
					if (mOriginNames.size() == 0) {
						// getting origin tag.
						nodeList = doc.getElementsByTagName("Origin");
						// Only elements named exactly Origin match, so OriginStatus elements
						// inside assignments are not picked up here.
						if (nodeList != null && nodeList.getLength() > 0) {

							for (int position = 0; position < nodeList
									.getLength(); position++) {
								// getting origin tag.
								Element element = (Element) nodeList
										.item(position);
								// Same lookup rule as for statuses: first text node of the first
								// ID and Description descendants.
								String id   = getValue(element, "ID");
								String description = getValue(element, "Description");

								// Entries missing an ID or Description are dropped before the
								// not.applicable check.
								if (id != null && description != null){
									// The origin object is built before the not.applicable check,
									// so a skipped entry is simply discarded.
									AOrigin origin = new AOrigin();
									origin.id = id;
									origin.description = description;
									//Skip Not applicable Origin from List
									if(!id.equalsIgnoreCase("not.applicable")) {
										// The comparison ignores case, so Not.Applicable is
										// skipped as well.
										mOriginNames.add(origin);
									}
								}

							}


							// The logged size excludes both incomplete entries and the skipped
							// not.applicable origin.
							Utils.trackLogThread("origins list size  " + mOriginNames.size());
						}
					}

					// It means RejectionReasons don't exist.
					if (mRejectReasons.size() == 0) {
						// getting reject reason tag content.
						nodeList = doc.getElementsByTagName("RejectionReason");
						// Also matches RejectionReason elements inside assignments; those carry
						// plain text and no ID child, so the null check drops them.
						if (nodeList != null && nodeList.getLength() > 0) {

							for (int position = 0; position < nodeList
									.getLength(); position++) {

								Element element = (Element) nodeList
										.item(position);
								// Untrimmed values, as with the other lookup lists.
								String id   = getValue(element, "ID");
								String description = getValue(element, "Description");

								// Only complete ID and Description pairs become rejection reasons.
								if (id != null && description != null){
									ARejectionReason reason = new ARejectionReason();
									reason.id = id;
									reason.description = description;
									mRejectReasons.add(reason);
								}
							}
							// Logged only when RejectionReason elements exist anywhere in the
							// document.
							Utils.trackLogThread("rejectionReason list size  " + mRejectReasons.size());
						}
					}

					// It means AssignmentStatus don't exist.
					if (mAssignmentStatuses.size() == 0) {
						// getting AssignmentStatus tag content.
						nodeList = doc.getElementsByTagName("AssignmentStatus");
						// Assignment-level AssignmentStatus elements hold plain text and no ID
						// child, so only lookup entries with both children are kept.
						if (nodeList != null && nodeList.getLength() > 0) {

							for (int position = 0; position < nodeList
									.getLength(); position++) {

								Element element = (Element) nodeList
										.item(position);
								// Same first-text-node rule as the other lookups.
								String id   = getValue(element, "ID");
								String description = getValue(element, "Description");

								// Entries with a missing ID or Description are skipped.
								if (id != null && description != null){
									AAssignmentStatus status = new AAssignmentStatus();
									status.id = id;
									status.description = description;
									mAssignmentStatuses.add(status);
								}
							}
							// Logged only when AssignmentStatus elements were present.
							Utils.trackLogThread("AssignmentStatus list size  " + mAssignmentStatuses.size());
						}
					}

					// Parsing weeks data.
					// getting week tags.
					nodeList = doc.getElementsByTagName("Week");
					// Each Week element becomes one RWeek; WeekNumber and WeekAvailabilityInHours
					// are required, and a missing or non-numeric one aborts the whole parse.
					if (nodeList != null && nodeList.getLength() > 0) {
						// Weeks keep response order; a response with a DataArea but no Week
						// elements yields an empty list, not null.
						for (int i = 0; i < nodeList.getLength(); i++) {
							// creating week object.
							RWeek week = new RWeek();
							// getting week element.
							Element element = (Element) nodeList.item(i);
							// parse week number.
							String weekNumberStr = element
									.getElementsByTagName("WeekNumber").item(0)
									.getTextContent().trim();
							// setting week number.
							week.rWeekNumber = Integer.parseInt(weekNumberStr);
							// getting week availability in hours.
							String weekAvailabilityStr = element
									.getElementsByTagName(
											"WeekAvailabilityInHours").item(0)
									.getTextContent().trim();
							// parsing week availability in hours.
							float weekAvailability = Float
									.parseFloat(weekAvailabilityStr);
							// setting week availability in hours.
							week.rWeekAvailabilityInHours = weekAvailability;

							// getting day elements.
							NodeList daysNodeList = element
									.getElementsByTagName("Day");

							// Creating days array list.
							ArrayList<RDay> daysArrayList = new ArrayList<RDay>();
							// triggered when days exists.
							if (daysNodeList != null
									&& daysNodeList.getLength() > 0) {
								// Date and DayAvailabilityInHours are required for every day;
								// week.rDayArrayList is assigned only when the week has at least
								// one Day, otherwise the RWeek default stays.
								for (int j = 0; j < daysNodeList.getLength(); j++) {
									// creating day object.
									RDay day = new RDay();
									// get day element.
									Element dayElement = (Element) daysNodeList
											.item(j);
									// getting date as string.
									String dateStr = dayElement
											.getElementsByTagName("Date")
											.item(0).getTextContent().trim();
									// The date is stored as the raw trimmed string; it is sent
									// back unchanged in the action request bodies.
									day.rDate = dateStr;
									// get day availability string.
									String dayAvailabilityStr = dayElement
											.getElementsByTagName(
													"DayAvailabilityInHours")
											.item(0).getTextContent().trim();
									// parsing day availability string.
									float dayAvailability = Float
											.parseFloat(dayAvailabilityStr);
									// setting day availability.
									day.rDayAvailabilityInHours = dayAvailability;

									// get assignment tags for current day.
									NodeList assignmentNodeList = dayElement
											.getElementsByTagName("Assignment");
									// create assignment list.
									ArrayList<RAssignment> assignmentArrayList = new ArrayList<RAssignment>();
									// triggered when assignment tags are exist.
									if (assignmentNodeList != null
											&& assignmentNodeList.getLength() > 0) {
										// iteration on all assignments arrays.
										for (int k = 0; k < assignmentNodeList
												.getLength(); k++) {
											// get current assignment.
											Element assignmentElement = (Element) assignmentNodeList
													.item(k);
											// creating assignment object.
											RAssignment assignment = new RAssignment();
											// if QM assignment status is not implemented, stop is not shown for any assignment.
											if(!qmEnabled)
												assignment.rShouldShowStop = false;
											// assigning business object type.
											assignment.rBusinessObjectType = assignmentElement
													.getElementsByTagName(
															"BusinessObjectType")
													.item(0).getTextContent()
													.trim();
											// assigning business object.
											assignment.rBusinessObject = assignmentElement
													.getElementsByTagName(
															"BusinessObject")
													.item(0).getTextContent()
													.trim();
											// assigning line.
											assignment.rLine = assignmentElement
													.getElementsByTagName("Line")
													.item(0).getTextContent()
													.trim();
											// assigning detail line.
											assignment.rDetailLine = assignmentElement
													.getElementsByTagName(
															"DetailLine")
													.item(0).getTextContent()
													.trim();
											// assigning sequence.
											assignment.rSequence = assignmentElement
													.getElementsByTagName(
															"Sequence").item(0)
													.getTextContent().trim();
											// assigning object description.
											assignment.rObjectDescription = assignmentElement
													.getElementsByTagName(
															"ObjectDescription")
													.item(0).getTextContent()
													.trim();
											// Description is optional; getElementsByTagName looks
											// at all descendants, so the first Description
											// anywhere under the assignment is used.
											if (assignmentElement.getElementsByTagName(
													"Description") != null && assignmentElement.getElementsByTagName("Description").item(0)!=null)
												// assigning type description.
												assignment.rTypeDescription = assignmentElement
														.getElementsByTagName(
																"Description")
														.item(0)
														.getTextContent()
														.trim();
											// When Text elements exist, the note is the one
											// matching the device language; if none matches, the
											// first Text element's trimmed content is used
											// instead.
											if (assignmentElement.getElementsByTagName(
													"Text") != null && assignmentElement.getElementsByTagName("Text").item(0)!=null){
												// Locale.getLanguage gives a lower-case code such as
												// en, which getNotesText looks for inside each
												// languageID attribute.
												String notesText = getNotesText(Locale.getDefault().getLanguage(),assignmentElement.getElementsByTagName("Text"));
												// TextUtils.isEmpty covers both null (no matching
												// language) and an empty matching text, and both
												// fall back to the first Text element.
												if(!TextUtils.isEmpty(notesText)){
													assignment.rNotesText = notesText;
												}else{
													assignment.rNotesText = assignmentElement
															.getElementsByTagName("Text").item(0).getTextContent().trim();
												}
											}
											// assigning planned start date.
											assignment.rPlannedStartDate = assignmentElement
													.getElementsByTagName(
															"PlannedStartDate")
													.item(0).getTextContent()
													.trim();
											// assigning planned finish date.
											assignment.rPlannedFinishDate = assignmentElement
													.getElementsByTagName(
															"PlannedFinishDate")
													.item(0).getTextContent()
													.trim();
											// assigning status.
											assignment.rStatus = assignmentElement
													.getElementsByTagName(
															"Status").item(0)
													.getTextContent().trim();
											// AssignmentStatus is optional; when absent, the
											// RAssignment default stays.
											if (assignmentElement.getElementsByTagName(
													"AssignmentStatus") != null && assignmentElement.getElementsByTagName("AssignmentStatus").item(0)!=null)
												// assigning assignment status.
												assignment.rAssignmentStatus = assignmentElement
														.getElementsByTagName(
																"AssignmentStatus")
														.item(0)
														.getTextContent()
														.trim();


											// OriginStatus is required, unlike the
											// AssignmentStatus above; a missing one aborts the
											// whole parse.
											assignment.rOriginAssignmentStatus= assignmentElement.getElementsByTagName("OriginStatus").item(0).getTextContent().trim();

											// assigning actual start date
											assignment.rActualStartDate = assignmentElement
													.getElementsByTagName(
															"ActualStartDate")
													.item(0).getTextContent()
													.trim();
											// assigning actual finish date.
											assignment.rActualFinishDate = assignmentElement
													.getElementsByTagName(
															"ActualFinishDate")
													.item(0).getTextContent()
													.trim();



											// AcceptTime is optional and keeps the RAssignment
											// default when absent.
											if (assignmentElement.getElementsByTagName(
													"AcceptTime") != null && assignmentElement.getElementsByTagName("AcceptTime").item(0)!=null)
												// assigning accept time.
												assignment.rAcceptTime = assignmentElement
														.getElementsByTagName(
																"AcceptTime")
														.item(0)
														.getTextContent()
														.trim();

											// RejectionReason is optional for each assignment.
											if (assignmentElement.getElementsByTagName(
													"RejectionReason") != null && assignmentElement.getElementsByTagName("RejectionReason").item(0)!=null)
												// assigning reject reason.
												assignment.rRejectionReason = assignmentElement
														.getElementsByTagName(
																"RejectionReason")
														.item(0)
														.getTextContent()
														.trim();

											// PlannedDuration is optional; when present, its first
											// two child nodes must be elements, value then unit,
											// with no whitespace text between them. A text node
											// there fails the cast and a single child makes
											// item(1) null; either ends in the outer catch and the
											// whole parse returns null.
											NodeList durationNodeList = assignmentElement.getElementsByTagName("PlannedDuration");
											// triggered when planned duration exists.
											if (durationNodeList != null && durationNodeList.item(0) != null){
												// getChildNodes returns direct children in document
												// order, including any text nodes.
												NodeList valueAndUOM = durationNodeList.item(0).getChildNodes();
												// A PlannedDuration with no children is skipped,
												// leaving both fields at their defaults.
												if(valueAndUOM != null && valueAndUOM.getLength() > 0){
													// getting value.
													String value = ((Element)valueAndUOM.item(0)).getTextContent().trim();
													// get UOM value.
													String uom = ((Element)valueAndUOM.item(1)).getTextContent().trim();

													// triggered when value not null and not empty.
													if(!TextUtils.isEmpty(value))
														// assigning planned value.
														assignment.rPlannedDuration = value;
													// triggered when uom not null and not empty.
													if(!TextUtils.isEmpty(uom))
														// assigning uom.
														assignment.rUom = uom;
												}

											}
											// Location is optional; its AddressLine descendants
											// are joined into one string.
											NodeList addressNode = assignmentElement.getElementsByTagName("Location");
											// Starts empty and is only appended to, so rLocation
											// is never null; with no Location or no AddressLine it
											// is the empty string.
											String address = "";
											// triggered when address exist.
											if(addressNode != null && addressNode.item(0) != null){
												NodeList lines = ((Element)addressNode.item(0)).
														getElementsByTagName("AddressLine");
												// triggered when lines exist.
												if(lines != null && lines.getLength() > 0){
													// The flag puts a line break before every line
													// except the first, so there is no leading or
													// trailing break. Example: lines A, B and C give A,
													// newline, B, newline, C.
													boolean isFirst = true;
													// loop on lines.
													for(int z=0;z<lines.getLength();z++){
														// lines after the first one are separated by a line break.
														if(isFirst)
															isFirst = false;
														else{
															// The break is added even when the following line
															// has no text, so lines A, an empty one and C give A
															// followed by two breaks and C.
															address += "\n";
														}
														// get current line.
														Element lineElement = (Element) lines.item(z);
														// appending current line to address; a line without text adds nothing.
														String lineText = getValue(lineElement,"Text");
														// A line without a Text child contributes nothing
														// but keeps its separator.
														address += lineText != null ? lineText : "";
													}
												}
											}

											// assigning address.
											assignment.rLocation = address;

											// adding current assignment to assignments array.
											assignmentArrayList.add(assignment);
										}
									}
									// assigning assignments to current day.
									day.rAssignmentArrayList = assignmentArrayList;
									// adding current day to daysArrayList.
									daysArrayList.add(day);
								}
								// assigning days to week.
								week.rDayArrayList = daysArrayList;
							}
							// adding current week to weeksArray.
							weeksArray.add(week);

						}

					}

					Utils.trackLogThread("no.of.assignments for  a week  " + weeksArray.size());
					// The period values and lookup lists were updated before this point, so
					// callers can read them as soon as this returns.
					return weeksArray;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for a null document, a fault response or any exception during parsing.
		return null;
	}



	/**
	 * Returns the trimmed text of the first node whose languageID attribute, lower-cased, contains
	 * the lower-cased language; nodes without that attribute are skipped. Example: language de
	 * matches languageID de_DE. Null when nothing matches or an exception occurs before a match.
	 */
	private String getNotesText(String language,
								NodeList text) {
		// Stays null unless a matching node is found and the loop breaks.
		String desc = null;
		try {
			// Nodes are checked in document order, so the first match wins even if a later one is
			// a closer fit.
			for(int z=0;z<text.getLength();z++) {
				Node node = text.item(z);
				if (node != null) {
					if (node.getAttributes() != null) {
						if (node.getAttributes().getNamedItem("languageID") != null) {
							// Lower-casing both sides makes EN_us match the language en.
							String langID = node.getAttributes().getNamedItem("languageID").getTextContent().trim().toLowerCase();
							// The match is a substring test, not an equality check, so a language
							// code found anywhere inside languageID counts.
							if (langID != null && langID.contains(language.toLowerCase())) {
								desc = node.getTextContent().trim();
								break;
							} else
								continue;
						}
					}
				}
			}
		}catch (Exception e) {
			// Any exception is printed and desc is returned as it stood, null unless a match was
			// already found.
			e.printStackTrace();
		}
		return desc;
	}


	/**
	 * getting value element as a string.
	 *
	 * @param currentElement tag that will get text from it's first child.
	 * @param tagName tag name.
	 * @return current element string text.
	 */
	private String getValue(Element currentElement,String tagName) {
		// Null when the element is null, the tag is missing, or the tag holds no direct text node.
		String value = null;
		if(currentElement != null) {
			try{
				// item(0) returns null for a missing tag, which getElementValue turns into null
				// without throwing.
				value = getElementValue(currentElement.getElementsByTagName(tagName).item(0));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return value;
	}

	/**
	 * Returns the value of the first direct TEXT_NODE child, untrimmed, so lookup IDs keep
	 * surrounding whitespace while assignment fields read with trim do not. CDATA sections are a
	 * different node type and are skipped, and an element holding only child elements yields null.
	 */
	private String getElementValue( Node elem ) {
		try {
			Node kid;
			if (elem != null) {
				if (elem.hasChildNodes()) {
					// Walks siblings from the first child until one is a plain text node or the
					// children run out.
					for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
						if (kid.getNodeType() == Node.TEXT_NODE) {
							// Returns at the first text node, so for mixed content only the text
							// before the first child element is returned.
							return kid.getNodeValue();
						}
					}
				}
			}
		}catch (Exception e)
		{
			// Any DOM exception is printed and treated as no value.
			e.printStackTrace();
			return null;
		}
		// Reached for a null node, a node without children, or one whose children contain no text
		// node.
		return null;
	}
	/*
	 * parsing error messages.
	 *
	 * @param response soap response.
	 *
	 * @return error message.
	 */
	String getErrorMessage(String response) {
		// Package-private; returns the trimmed text of the first faultstring element, or an empty
		// string when the response cannot be parsed or has no faultstring.
		String errorMessage = "";
		try {
			// getting xml document from web response.
			Document doc = getDocumentElement(response);
			// documnet isn't null.
			if (doc != null) {
				// get error message tag.
				NodeList nodeList = doc.getElementsByTagName("faultstring");
				// nodeList isn't null and length is higher than zero.
				if (nodeList != null && nodeList.getLength() > 0) {
					// loop on nodelist.
					for (int position = 0; position < nodeList.getLength(); position++) {
						// getting element.
						Element element = (Element) nodeList.item(position);
						// it is true assigning error message to error variable.
						if (element.getNodeType() == Node.ELEMENT_NODE) {
							// getElementsByTagName returns only elements, so the first item always
							// passes the node-type check and is returned.
							errorMessage = element.getTextContent().trim();
							return errorMessage;
						}
					}

				}
			}
		} catch (Exception e) {
			// Logs with the exception message and falls through to return the empty string.
			Log.d("GetErrorMessage ", e.getMessage());
			e.printStackTrace();
		}
		return errorMessage;
	}

	/**
	 * Parses the user JSON in one of two shapes chosen by isCloudSuiteMTEnv: otherwise the first
	 * UserDetailList entry supplies UserName and UserGUID, in that environment response.userlist's
	 * first entry supplies id and ifsPersonId. A missing key or an empty array throws
	 * JSONException, which is caught and turned into null.
	 */
	public UserData getUserData(String json) {

		try {

			// Null or empty input returns null before any JSON work.
			if(TextUtils.isEmpty(json))
				return null;


			// Uses the application context for the RequestProperties lookup rather than the stored
			// context itself.
			RequestProperties requestProperties = RequestProperties.getInstance(mContext.getApplicationContext());
			JSONObject jsonObject = new JSONObject(json);

			UserData userData = new UserData();

			// The branch decides which keys are read; the same UserData object is returned in both
			// cases with only that branch's fields set.
			if (!requestProperties.isCloudSuiteMTEnv()) {
				JSONArray userList = jsonObject.getJSONArray("UserDetailList");
				if (userList != null) {
					JSONObject jsonData = userList.getJSONObject(0);

					// getString throws when the key is absent, so both UserName and UserGUID are
					// required in this shape.
					userData.userName = jsonData.getString("UserName");
					userData.id = jsonData.getString("UserGUID");

					Utils.trackLogThread("user call success - " + userData.toString());

				}
			} else {
				// In this shape the user list is nested under a response object, and both id and
				// ifsPersonId are required.
				JSONObject jsonObjectData = jsonObject.getJSONObject("response");
				JSONArray userList = jsonObjectData.getJSONArray("userlist");
				if (userList != null) {

					JSONObject jsonData = userList.getJSONObject(0);

					// userName is not set in this branch, so it keeps the UserData default.
					userData.id = jsonData.getString("id");
					userData.ifsPersonId = jsonData.getString("ifsPersonId");

					Utils.trackLogThread("Userdata: " + userData.toString());

				}
			}

			// Returned only when every required key was present.
			return userData;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Fills the passed day and assignment from a response by walking every Week and every Day and
	 * reading only the first Assignment of each day. Each pass overwrites the same objects, so the
	 * last day with an assignment determines the fields, while day.rDate ends as the last day's
	 * date even if that day has none. The result is also packed into a JSON string whose extra
	 * keys depend on the business object type; any exception stops the walk and leaves the objects
	 * partly updated.
	 */
	public void parseCurrentAssignment(String response,RDay day,RAssignment currentAssignment){
		try{
			// getting Xml document from given string.
			Document doc = getDocumentElement(response);
			// if document isn't null.
			if (doc != null) {
				// Parsing weeks data.
				// getting week tags.
				NodeList nodeList = doc.getElementsByTagName("Week");
				// Nothing is changed when the response has no Week elements, or when it could not
				// be parsed.
				if (nodeList != null && nodeList.getLength() > 0) {
					// The RWeek built in this loop is used only to parse WeekNumber; a missing or
					// non-numeric week number aborts the walk.
					for (int i = 0; i < nodeList.getLength(); i++) {
						// creating week object.
						RWeek week = new RWeek();
						// getting week element.
						Element element = (Element) nodeList.item(i);
						// parse week number.
						String weekNumberStr = element
								.getElementsByTagName("WeekNumber").item(0)
								.getTextContent().trim();
						// setting week number.
						week.rWeekNumber = Integer.parseInt(weekNumberStr);

						// getting day elements.
						NodeList daysNodeList = element
								.getElementsByTagName("Day");

						// triggered when days exists.
						if (daysNodeList != null
								&& daysNodeList.getLength() > 0) {
							// Days are processed in response order, each overwriting the values
							// written by the previous day.
							for (int j = 0; j < daysNodeList.getLength(); j++) {
								// get day element.
								Element dayElement = (Element) daysNodeList
										.item(j);
								// getting date as string.
								String dateStr = dayElement
										.getElementsByTagName("Date")
										.item(0).getTextContent().trim();
								// Written for every day, including days without an assignment.
								day.rDate = dateStr;

								// get assignment tags for current day.
								NodeList assignmentNodeList = dayElement
										.getElementsByTagName("Assignment");
								// triggered when assignment tags are exist.
								if (assignmentNodeList != null
										&& assignmentNodeList.getLength() > 0) {
									// get first assignment.
									Element assignmentElement = (Element) assignmentNodeList
											.item(0);

									// assigning business object type.
									currentAssignment.rBusinessObjectType = assignmentElement
											.getElementsByTagName(
													"BusinessObjectType")
											.item(0).getTextContent()
											.trim();
									// assigning business object.
									currentAssignment.rBusinessObject = assignmentElement
											.getElementsByTagName(
													"BusinessObject")
											.item(0).getTextContent()
											.trim();
									// assigning line.
									currentAssignment.rLine = assignmentElement
											.getElementsByTagName("Line")
											.item(0).getTextContent()
											.trim();
									// assigning detail line.
									currentAssignment.rDetailLine = assignmentElement
											.getElementsByTagName(
													"DetailLine")
											.item(0).getTextContent()
											.trim();
									// assigning sequence.
									currentAssignment.rSequence = assignmentElement
											.getElementsByTagName(
													"Sequence").item(0)
											.getTextContent().trim();


									// assigning status.
									if(assignmentElement
											.getElementsByTagName(
													"Status") != null && assignmentElement
											.getElementsByTagName(
													"Status").item(0) != null)
										currentAssignment.rStatus = assignmentElement
												.getElementsByTagName(
														"Status").item(0).getTextContent()
												.trim();


									// assigning assignment status.
									if (assignmentElement.getElementsByTagName("AssignmentStatus") != null && assignmentElement.getElementsByTagName("AssignmentStatus").item(0)!=null)
										currentAssignment.rAssignmentStatus = assignmentElement
											.getElementsByTagName(
													"AssignmentStatus").item(0)
											.getTextContent().trim();

									// assigning actual start date
									currentAssignment.rActualStartDate = assignmentElement
											.getElementsByTagName(
													"ActualStartDate")
											.item(0).getTextContent()
											.trim();
									// assigning actual finish date.
									currentAssignment.rActualFinishDate = assignmentElement
											.getElementsByTagName(
													"ActualFinishDate")
											.item(0).getTextContent()
											.trim();

									// Built fresh for each day that has an assignment; org.json's
									// put with a null value removes the key, so any value below
									// that is null is left out of the JSON.
									JSONObject jsonObject= new JSONObject();

									jsonObject.put("Date",day.rDate);
									// The business object type is translated through
									// HoursOpenHelper.KEYS_MAP; a type missing from the map gives
									// null and the key is omitted.
									jsonObject.put("BusinessObjectType", HoursOpenHelper.KEYS_MAP.get(currentAssignment.rBusinessObjectType));
									jsonObject.put("BusinessObject",currentAssignment.rBusinessObject);
									jsonObject.put("Line", currentAssignment.rLine);
									jsonObject.put("DetailLine", currentAssignment.rDetailLine);
									jsonObject.put("Sequence", currentAssignment.rSequence);
									jsonObject.put("ActualStartDate", currentAssignment.rActualStartDate);
									jsonObject.put("ActualFinishDate", currentAssignment.rActualFinishDate);

									String bot = currentAssignment.rBusinessObjectType;

									// Only the three types listed add extra keys; any other type
									// gets just the common keys and the duration.
									switch (bot){
										// For sfc.order all eight elements below are required; a
										// missing one throws, the catch ends the walk, and
										// rJsonString is not updated.
										case "sfc.order":
											// getting Task ID.
											jsonObject.put("TaskID", assignmentElement
													.getElementsByTagName("TaskID").item(0)
													.getTextContent().trim());

											// getting task name.
											jsonObject.put("TaskDescription",assignmentElement
													.getElementsByTagName("TaskDescription").item(0)
													.getTextContent().trim());

											// getting WorkCenter id.
											jsonObject.put("WorkCenterID",
													assignmentElement
															.getElementsByTagName("WorkCenterID").item(0)
															.getTextContent().trim());

											// getting WorkCenter description.
											jsonObject.put("WorkCenterDescription", assignmentElement
													.getElementsByTagName("WorkCenterDescription").item(0)
													.getTextContent().trim());
											// getting MachineID.
											jsonObject.put("MachineID", assignmentElement
													.getElementsByTagName("MachineID").item(0)
													.getTextContent().trim());

											// getting MachineDescription.
											jsonObject.put("MachineDescription",assignmentElement
													.getElementsByTagName("MachineDescription").item(0)
													.getTextContent().trim());

											// getting MachineHours.
											jsonObject.put("MachineHours",assignmentElement
													.getElementsByTagName("MachineHours").item(0)
													.getTextContent().trim());

											// Read as raw trimmed text, not converted to a
											// boolean.
											jsonObject.put("SplitHoursIndicator",assignmentElement
													.getElementsByTagName("SplitHoursIndicator").item(0)
													.getTextContent().trim());
											break;
										// TaskID, TaskDescription and LineDescription are required
										// here, while Element and ElementDescription are added
										// only when present.
										case "project":
											// getting Task ID.
											jsonObject.put("TaskID", assignmentElement
													.getElementsByTagName("TaskID").item(0)
													.getTextContent().trim());

											jsonObject.put("TaskDescription",assignmentElement
													.getElementsByTagName("TaskDescription").item(0)
													.getTextContent().trim());

											// getting LineDescription.
											jsonObject.put("LineDescription",assignmentElement
													.getElementsByTagName("LineDescription").item(0)
													.getTextContent().trim());

											// getting Element when present.
											if(assignmentElement
													.getElementsByTagName("Element").item(0) != null)
												jsonObject.put("Element",assignmentElement
														.getElementsByTagName("Element").item(0)
														.getTextContent().trim());

											// getting ElementDescription when present.
											if(assignmentElement
													.getElementsByTagName("ElementDescription").item(0) != null)
												jsonObject.put("ElementDescription",assignmentElement
														.getElementsByTagName("ElementDescription").item(0)
														.getTextContent().trim());

											// rTypeDescription is not read from this response; it
											// comes from the assignment object passed in, and a
											// null value leaves the key out.
											jsonObject.put("Description",currentAssignment.rTypeDescription);

											break;
										// For pcs.project every element is optional; a missing one
										// yields null, which put turns into an absent key.
										case "pcs.project":
											// getting Task ID.
											jsonObject.put("TaskID",assignmentElement.getElementsByTagName("TaskID").item(0)!= null ? assignmentElement
													.getElementsByTagName("TaskID").item(0)
													.getTextContent().trim() : null);

											// getting TaskDescription.
											jsonObject.put("TaskDescription",assignmentElement
													.getElementsByTagName("TaskDescription").item(0)!= null ? assignmentElement
													.getElementsByTagName("TaskDescription").item(0)
													.getTextContent().trim() : null);

											// getting WorkCenter id.
											jsonObject.put("WorkCenterID",
													assignmentElement
															.getElementsByTagName("WorkCenterID").item(0) != null ? assignmentElement
															.getElementsByTagName("WorkCenterID").item(0)
															.getTextContent().trim() : null);

											// getting WorkCenter description.
											jsonObject.put("WorkCenterDescription", assignmentElement
													.getElementsByTagName("WorkCenterDescription").item(0)!= null ? assignmentElement
													.getElementsByTagName("WorkCenterDescription").item(0)
													.getTextContent().trim() : null);

											// getting LineDescription.
											jsonObject.put("LineDescription",assignmentElement
													.getElementsByTagName("LineDescription").item(0)!= null ? assignmentElement
													.getElementsByTagName("LineDescription").item(0)
													.getTextContent().trim() : null);

											// Taken from the passed assignment, as in the project
											// case.
											jsonObject.put("Description",currentAssignment.rTypeDescription);

											jsonObject.put("MachineID", assignmentElement
													.getElementsByTagName("MachineID").item(0)!= null ? assignmentElement
													.getElementsByTagName("MachineID").item(0)
													.getTextContent().trim() : null);

											// getting MachineDescription.
											jsonObject.put("MachineDescription",assignmentElement
													.getElementsByTagName("MachineDescription").item(0)!= null ? assignmentElement
													.getElementsByTagName("MachineDescription").item(0)
													.getTextContent().trim() : null);

											// getting MachineHours.
											jsonObject.put("MachineHours",assignmentElement
													.getElementsByTagName("MachineHours").item(0)!= null ? assignmentElement
													.getElementsByTagName("MachineHours").item(0)
													.getTextContent().trim() : null);

											break;
									}

									// ActualDuration follows the same two-child layout as
									// PlannedDuration in parseAssignments; its value and unit are
									// stored as Value and UOM.
									NodeList durationNodeList = assignmentElement.getElementsByTagName("ActualDuration");
									// triggered when actual duration exists.
									if (durationNodeList != null && durationNodeList.item(0) != null){
										NodeList valueAndUOM = durationNodeList.item(0).getChildNodes();
										if(valueAndUOM != null && valueAndUOM.getLength() > 0){
											// getting value.
											String value = ((Element)valueAndUOM.item(0)).getTextContent().trim();
											// get UOM value.
											String uom = ((Element)valueAndUOM.item(1)).getTextContent().trim();

											// triggered when value not null and not empty.
											if(!TextUtils.isEmpty(value))
												// assigning actual duration value.
												jsonObject.put("Value",value);
											// triggered when uom not null and not empty.
											if(!TextUtils.isEmpty(uom))
												// assigning uom.
												jsonObject.put("UOM", uom);
										}

									}
									// Assigned last, so a failure anywhere above leaves the
									// previous rJsonString in place while the earlier fields are
									// already overwritten.
									currentAssignment.rJsonString = jsonObject.toString();
								}
							}
						}

					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Walks the response the same way as parseCurrentAssignment, overwriting the passed day and
	 * assignment for each day with an assignment, and also reads the optional rejection reason.
	 * Its JSON holds only the Value and UOM from ActualDuration, so it is {} when that element is
	 * absent.
	 */
	public void parseAcceptedOrRejectedAssignment(String response,RDay day,RAssignment currentAssignment){
		try{
			// getting Xml document from given string.
			Document doc = getDocumentElement(response);
			// if document isn't null.
			if (doc != null) {
				// Parsing weeks data.
				// getting week tags.
				NodeList nodeList = doc.getElementsByTagName("Week");
				// No changes are made when no Week elements exist or the response cannot be
				// parsed.
				if (nodeList != null && nodeList.getLength() > 0) {
					// WeekNumber is parsed only to validate it; a non-numeric value aborts the
					// walk through the catch below.
					for (int i = 0; i < nodeList.getLength(); i++) {
						// creating week object.
						RWeek week = new RWeek();
						// getting week element.
						Element element = (Element) nodeList.item(i);
						// parse week number.
						String weekNumberStr = element
								.getElementsByTagName("WeekNumber").item(0)
								.getTextContent().trim();
						// setting week number.
						week.rWeekNumber = Integer.parseInt(weekNumberStr);

						// getting day elements.
						NodeList daysNodeList = element
								.getElementsByTagName("Day");

						// triggered when days exists.
						if (daysNodeList != null
								&& daysNodeList.getLength() > 0) {
							// Each day with an assignment overwrites the values from the previous
							// one, so the last such day wins.
							for (int j = 0; j < daysNodeList.getLength(); j++) {
								// get day element.
								Element dayElement = (Element) daysNodeList
										.item(j);
								// getting date as string.
								String dateStr = dayElement
										.getElementsByTagName("Date")
										.item(0).getTextContent().trim();
								// Written for every day, whether or not it has an assignment.
								day.rDate = dateStr;

								// get assignment tags for current day.
								NodeList assignmentNodeList = dayElement
										.getElementsByTagName("Assignment");
								// triggered when assignment tags are exist.
								if (assignmentNodeList != null
										&& assignmentNodeList.getLength() > 0) {
									// get first assignment.
									Element assignmentElement = (Element) assignmentNodeList
											.item(0);

									// assigning business object type.
									currentAssignment.rBusinessObjectType = assignmentElement
											.getElementsByTagName(
													"BusinessObjectType")
											.item(0).getTextContent()
											.trim();
									// assigning business object.
									currentAssignment.rBusinessObject = assignmentElement
											.getElementsByTagName(
													"BusinessObject")
											.item(0).getTextContent()
											.trim();
									// assigning line.
									currentAssignment.rLine = assignmentElement
											.getElementsByTagName("Line")
											.item(0).getTextContent()
											.trim();
									// assigning detail line.
									currentAssignment.rDetailLine = assignmentElement
											.getElementsByTagName(
													"DetailLine")
											.item(0).getTextContent()
											.trim();
									// assigning sequence.
									currentAssignment.rSequence = assignmentElement
											.getElementsByTagName(
													"Sequence").item(0)
											.getTextContent().trim();



									// assigning status.
									if(assignmentElement
											.getElementsByTagName(
													"Status") != null && assignmentElement
											.getElementsByTagName(
													"Status").item(0) != null)
										currentAssignment.rStatus = assignmentElement
												.getElementsByTagName(
														"Status").item(0).getTextContent()
												.trim();


									// assigning assignment status.
									if (assignmentElement.getElementsByTagName("AssignmentStatus") != null && assignmentElement.getElementsByTagName("AssignmentStatus").item(0)!=null)
										currentAssignment.rAssignmentStatus = assignmentElement
												.getElementsByTagName(
														"AssignmentStatus").item(0)
												.getTextContent().trim();

									// Optional; when absent, the rejection reason already on the
									// passed assignment is kept.
									if (assignmentElement.getElementsByTagName(
											"RejectionReason") != null && assignmentElement.getElementsByTagName("RejectionReason").item(0)!=null)
										// assigning reject reason.
										currentAssignment.rRejectionReason = assignmentElement
												.getElementsByTagName(
														"RejectionReason")
												.item(0)
												.getTextContent()
												.trim();


									// assigning actual start date
									currentAssignment.rActualStartDate = assignmentElement
											.getElementsByTagName(
													"ActualStartDate")
											.item(0).getTextContent()
											.trim();
									// assigning actual finish date.
									currentAssignment.rActualFinishDate = assignmentElement
											.getElementsByTagName(
													"ActualFinishDate")
											.item(0).getTextContent()
											.trim();

									// Starts empty and receives only the duration keys below.
									JSONObject jsonObject= new JSONObject();

									NodeList durationNodeList = assignmentElement.getElementsByTagName("ActualDuration");
									// triggered when actual duration exists.
									if (durationNodeList != null && durationNodeList.item(0) != null){
										NodeList valueAndUOM = durationNodeList.item(0).getChildNodes();
										if(valueAndUOM != null && valueAndUOM.getLength() > 0){
											// getting value.
											String value = ((Element)valueAndUOM.item(0)).getTextContent().trim();
											// get UOM value.
											String uom = ((Element)valueAndUOM.item(1)).getTextContent().trim();

											// triggered when value not null and not empty.
											if(!TextUtils.isEmpty(value))
												// assigning actual duration value.
												jsonObject.put("Value",value);
											// triggered when uom not null and not empty.
											if(!TextUtils.isEmpty(uom))
												// assigning uom.
												jsonObject.put("UOM", uom);
										}

									}
									// Set last; an exception earlier leaves the old JSON string on
									// the assignment.
									currentAssignment.rJsonString = jsonObject.toString();
								}
							}
						}

					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns one Company per Company element under a non-fault response, reading number,
	 * description and type through getValue and the sites flag from IsSitesActive. A missing
	 * IsSitesActive throws, and the catch returns the companies collected so far; a parse failure
	 * or fault response returns an empty list, never null.
	 */
	public ArrayList<Company> getCompaniesList(String response) {

		ArrayList<Company> companies = new ArrayList<>();

		try{
			Document doc = getDocumentElement(response);
			if (doc != null) {
				// getting DataArea tag.
				NodeList nodeList = doc.getElementsByTagName("DataArea");
				boolean isFaultResponse = !(nodeList != null && nodeList
						.getLength() > 0);
				if (!isFaultResponse) {

					// The whole document is searched, so every element named Company becomes an
					// entry in document order.
					nodeList = doc.getElementsByTagName("Company");

					for (int i = 0; i < nodeList.getLength(); i++) {
						Element element = (Element) nodeList.item(i);

						Company company = new Company();
						// These three fields are null when their tags are missing; only
						// IsSitesActive is required.
						company.companyNumber = getValue(element, "CompanyNumber");
						company.companyDesc = getValue(element, "CompanyDescription");
						company.companyType = getValue(element, "CompanyType");

						// Each company takes the IsSitesActive of its own element.
						// Boolean.parseBoolean gives true only for "true" in any case; "yes" or
						// "1" give false.
						String isSitesActive  = element.getElementsByTagName("IsSitesActive").item(0).getTextContent();
						company.isSitesActive = Boolean.parseBoolean(isSitesActive);
						companies.add(company);

					}
				}
			}
			// Logged only when no exception occurred before this point.
			Utils.trackLogThread("company list size  " + companies.size());
		}catch (Exception e) {
			e.printStackTrace();
		}




		// The list may be partial when a later Company element failed to parse.
		return companies;
	}


	/**
	 * Asks for the company list with an empty Activation header, selecting the four attributes
	 * getCompaniesList reads and filtering on CompanyType equal to logistic or both; the envelope
	 * is fixed and takes no parameters.
	 */
	public String getCompaniesRequest() {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:com=\"http://www.branerix.com/businessinterface/Company\">\n" +
				"    <soapenv:Header>\n" +
				" <com:Activation>\n" +
				" </com:Activation>\n" +
				"    </soapenv:Header>\n" +
				"    <soapenv:Body>\n" +
				"        <com:List>\n" +
				"            <ListRequest>\n" +
				"                <ControlArea>\n" +
				"                    <Selection>\n" +
				"                        <selectionAttribute>Company.CompanyNumber</selectionAttribute>\n" +
				"                        <selectionAttribute>Company.CompanyDescription</selectionAttribute>\n" +
				"                        <selectionAttribute>Company.CompanyType</selectionAttribute>\n" +
				"                        <selectionAttribute>Company.IsSitesActive</selectionAttribute>\n" +
				"                    </Selection>\n" +
				"                    <Filter>\n" +
				"                        <LogicalExpression>\n" +
				"                            <logicalOperator>or</logicalOperator>\n" +
				"                            <ComparisonExpression>\n" +
				"                                <comparisonOperator>eq</comparisonOperator>\n" +
				"                                <attributeName>Company.CompanyType</attributeName>\n" +
				"                                <instanceValue>logistic</instanceValue>\n" +
				"                            </ComparisonExpression>\n" +
				"                            <ComparisonExpression>\n" +
				"                                <comparisonOperator>eq</comparisonOperator>\n" +
				"                                <attributeName>Company.CompanyType</attributeName>\n" +
				"                                <instanceValue>both</instanceValue>\n" +
				"                            </ComparisonExpression>\n" +
				"                        </LogicalExpression>\n" +
				"                    </Filter>\n" +
				"                </ControlArea>\n" +
				"            </ListRequest>\n" +
				"        </com:List>\n" +
				"    </soapenv:Body>\n" +
				"</soapenv:Envelope>";
	}



}
