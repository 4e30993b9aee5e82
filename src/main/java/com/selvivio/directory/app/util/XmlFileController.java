/*
 * Loads bundled XML assets into model objects. Country files are read with Simple XML into
 * Countries and flattened into three static lists of country objects, names and English names. All
 * instances share these lists, and every load clears them first. displayCountries also binds the
 * names to a spinner. Common-phrase files are read with a pull parser instead. Parse and I/O
 * errors are printed and swallowed, so callers get an empty or partly filled list rather than an
 * exception.
 */
package com.selvivio.directory.app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.model.CommonPhrElement;
import com.selvivio.directory.app.model.country.Countries;
import com.selvivio.directory.app.model.country.Country;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlFileController {

	private Context context = null;
	private Spinner countryS = null;

	/**
	 * Static state: a load through any instance replaces what another instance loaded, and lists
	 * returned earlier are these same objects, so their contents change too.
	 */
	private static Countries countries= null;
	private static ArrayList<Country> countriesList = new ArrayList<>();
	private static ArrayList<String> countryName = new ArrayList<>();
	private static ArrayList<String> countryNameEN = new ArrayList<>();

	public static ArrayAdapter<String> adapter = null;


	AssetManager assetManager;

	private SelviVioAdapter<String> adapterSubCAt = null;

	private int layoutID = 0;

	public XmlFileController(Context context) {
		this.context = context;
	}

	/**
	 * This constructor is needed for displayCountries, which binds to this spinner and uses
	 * layoutID for its rows.
	 */
	public XmlFileController(Context context , Spinner countryS , int layoutID) {

		this.context = context;
		this.countryS = countryS;
		this.layoutID = layoutID;
	}

	public void displayCountries(String xmlFileName){

		Serializer serializer = new Persister();

		try {
			countriesList.clear();
			countryName.clear();
			countryNameEN.clear();
			assetManager = context.getAssets();
			try (InputStream in = assetManager.open(xmlFileName)) {
				countries =  serializer.read(Countries.class, in);
			}


			// enter the first "Select a country"
			Country countryObj = new Country();
			// The placeholder goes in at index 0, so the spinner's first row is the prompt and
			// real countries start at position 1. Only the localized name is set here, whereas
			// getCountries also sets nameEN.
			countryObj.setName(context.getResources().getString(R.string.core_select_country));
			countries.getCountries().add(0 ,countryObj);

			for(Country country : countries.getCountries()){
				countriesList.add(country);
				countryName.add(country.getName());
				countryNameEN.add(country.getNameEN());
			}

			// The adapter reads countryName by position, so a later load through any instance
			// changes the rows this spinner shows.
			setAdapter(countryS, countryName, layoutID);

		} catch (IOException e) {
			e.printStackTrace();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Performs the same load as displayCountries but without a spinner, and gives the placeholder
	 * both names. It returns the shared static list, which is empty if the asset could not be
	 * read.
	 */
	public ArrayList<Country> getCountries(String xmlFileName , Context context){

		Serializer serializer = new Persister();

		try {
			countriesList.clear();
			countryName.clear();
			countryNameEN.clear();
			assetManager = context.getAssets();
			try (InputStream in = assetManager.open(xmlFileName)) {
				countries =  serializer.read(Countries.class, in);
			}

			// enter the first "Select a country"
			Country countryObj = new Country();
			countryObj.setName(context.getResources().getString(R.string.core_select_country));
			countryObj.setNameEN(context.getResources().getString(R.string.core_select_country));

			countries.getCountries().add(0 ,countryObj);
			for(Country country : countries.getCountries()){
				countriesList.add(country);
				countryName.add(country.getName());
				countryNameEN.add(country.getNameEN());
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return countriesList;
	}

	/**
	 * customizeRow fills each row's text from arrayName at that position; the open dropdown uses
	 * the platform simple_spinner_dropdown_item layout.
	 */
	private void setAdapter(Spinner spinner , final ArrayList<String> arrayName , int layoutID){
		adapterSubCAt = new SelviVioAdapter<String>(context, 
				layoutID, R.layout.core_item_spinner_row, arrayName) {

			@Override
			public void customizeRow(View convertView, int position) {

				TextView spinnerTV= (TextView) convertView.findViewById(R.id.core_spinner_row_text);
				spinnerTV.setText(arrayName.get(position));
			}
		};

		adapterSubCAt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterSubCAt);

	}
	public ArrayList<Country> getCountriesList() {
		return countriesList;
	}

	private XmlPullParserFactory pullParserFactory;
	public ArrayList<CommonPhrElement> getCommonPhrElements(String xmlFileName){

		ArrayList<CommonPhrElement> commonPhrElements = new ArrayList<CommonPhrElement>();
		try{

			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			try (InputStream in_s = context.getAssets().open(xmlFileName)) {

				// Namespace processing is off, so tag names are matched exactly as written in the
				// file.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in_s, null);
				commonPhrElements = parseCommonPhrElements(parser);
			}
		}
		catch(XmlPullParserException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		// Still the empty list created above if opening or parsing threw.
		return commonPhrElements;
	}

	/**
	 * Walks the events once. The list is created at START_DOCUMENT, and each CommonPhrElement
	 * start tag begins a new element. The id, arabic_name and english_name children fill that
	 * element, and its end tag, matched in any case, appends it. Child tags seen before the first
	 * CommonPhrElement are skipped because no element exists yet.
	 */
	private ArrayList<CommonPhrElement> parseCommonPhrElements(XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<CommonPhrElement> commonPhrElements = null;
		int eventType = parser.getEventType();
		CommonPhrElement commonPhrElement = null;

		while (eventType != XmlPullParser.END_DOCUMENT){
			String name = null;
			switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					commonPhrElements = new ArrayList<>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("CommonPhrElement")){
						commonPhrElement = new CommonPhrElement();
					} else if (commonPhrElement != null){
						if (name.equals("id")){
							// The id text must parse as an int; otherwise NumberFormatException
							// propagates out of getCommonPhrElements, because neither of its catch
							// blocks handles it.
							commonPhrElement.setId(Integer.parseInt(parser.nextText()));
						} else if (name.equals("arabic_name")){
							commonPhrElement.setArabicName(parser.nextText());
						} else if (name.equals("english_name")){
							commonPhrElement.setEnglishName(TextCaseManipulation.toCamelCase(parser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("CommonPhrElement") && commonPhrElement != null){
						commonPhrElements.add(commonPhrElement);
					}
					break;
				default:
					break;
			}
			eventType = parser.next();
		}
		return commonPhrElements;
	}

	/**
	 * Like getCountries but with no placeholder, so index 0 is the first country in the asset.
	 */
	public ArrayList<Country> getCountriesNew(String xmlFileName , Context context){

		Serializer serializer = new Persister();

		try {
			countriesList.clear();
			countryName.clear();
			countryNameEN.clear();
			assetManager = context.getAssets();
			try (InputStream in = assetManager.open(xmlFileName)) {
				countries =  serializer.read(Countries.class, in);
			}

			for(Country country : countries.getCountries()){
				countriesList.add(country);
				countryName.add(country.getName());
				countryNameEN.add(country.getNameEN());
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return countriesList;
	}

}
