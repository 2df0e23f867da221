/*
 * Search-provider settings screen for choosing a Wikipedia language. initView fills the spinner
 * with the sorted language list and restores the stored position. applySettings saves the position
 * and puts the chosen language code into the search options under this provider's id. Both methods
 * rebuild the list through buildLanguages, so a stored index maps to the same language only
 * because the list is built and sorted the same way on each call.
 */
package o;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.dradenia.locus.core.R;
import app.ListItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Caller(settings = Settings.class)
public class WikipediaLocaleFragment extends SearchProviderFragment<Settings> {

	/**
	 * Spinner that holds available locales.
	 */
	private Spinner localeSpinner;

	@Override
	public int getLayoutId() {
		return R.layout.search_wikipedia_fragment;
	}

	@Override
	protected void initView(View root, Bundle savedInstanceState) {
		// get spinner
		localeSpinner = root.findViewById(R.id.spinner_locale);

		// fill spinner with values
		ListItemAdapter cla = new ListItemAdapter(getContext(), buildLanguages());
		localeSpinner.setAdapter(cla);

		// set last selected position
		int selPos = AppSettings.INSTANCE.get(
				"KEY_I_WIKI_LOCALE_SELECTED", Integer.valueOf(7)).intValue();
		// The default of 7 indexes the sorted list, not the insertion order: Arabic, Bulgarian,
		// Catalan, Chinese, Czech, Danish, Dutch, English gives English at index 7.
		localeSpinner.setSelection(selPos);

		// set default state
		setDefaultState(20080);

		// set attribution
		setAttribution("Wikipedia CC BY-SA 3.0, GeoNames CC BY 3.0");
	}

	@Override
	public void applySettings() {
		// store selected position
		int selPos = localeSpinner.getSelectedItemPosition();
		// Saves the index rather than the code, so adding or renaming a language can shift which
		// language a saved choice points to.
		AppSettings.INSTANCE.put("KEY_I_WIKI_LOCALE_SELECTED", Integer.valueOf(selPos));

		// get locale
		SpinnerItem item = buildLanguages().get(selPos);
		// The value is the code set in addLanguage; for example, "en" for English.
		String localeStr = (String) item.getValue();
		getSearchOptions().put(getProviderId(), localeStr);
	}

	@Override
	protected void write(Settings settings) {
		// Runs the three AttributeSetup steps on the settings in this fixed order: prepare,
		// register, read.
		AttributeSetup.INSTANCE.prepare(settings);
		AttributeSetup.INSTANCE.register(settings);
		AttributeSetup.INSTANCE.read(settings);
	}

	@Override
	protected boolean isConfigurable() {
		return true;
	}

	/**
	 * Builds a fresh list on each call, then sorts it by title with String.compareTo, which is
	 * case-sensitive and compares UTF-16 code units, so "Volapük" sorts by its code units.
	 */
	private List<SpinnerItem> buildLanguages() {
		// prepare initial list
		List<SpinnerItem> res = new ArrayList<>();
		addLanguage(res, "Arabic", "ar");
		addLanguage(res, "Bulgarian", "bg");
		addLanguage(res, "Catalan", "ca");
		addLanguage(res, "Czech", "cs");
		addLanguage(res, "Danish", "da");
		addLanguage(res, "German", "de");
		addLanguage(res, "English", "en");
		addLanguage(res, "Esperanto", "eo");
		addLanguage(res, "Spanish", "es");
		addLanguage(res, "Persian", "fa");
		addLanguage(res, "Finnish", "fi");
		addLanguage(res, "French", "fr");
		addLanguage(res, "Gallegan", "gl");
		addLanguage(res, "Hebrew", "he");
		addLanguage(res, "Hungarian", "hu");
		addLanguage(res, "Indonesian", "id");
		addLanguage(res, "Italian", "it");
		addLanguage(res, "Japanese", "ja");
		addLanguage(res, "Korean", "ko");
		addLanguage(res, "Lithuanian", "lt");
		addLanguage(res, "Malay", "ms");
		addLanguage(res, "Dutch", "nl");
		addLanguage(res, "Norwegian", "no");
		addLanguage(res, "Polish", "pl");
		addLanguage(res, "Portuguese", "pt");
		addLanguage(res, "Romanian", "ro");
		addLanguage(res, "Russian", "ru");
		addLanguage(res, "Slovak", "sk");
		addLanguage(res, "Slovenian", "sl");
		addLanguage(res, "Serbian", "sr");
		addLanguage(res, "Swedish", "sv");
		addLanguage(res, "Turkish", "tr");
		addLanguage(res, "Ukrainian", "uk");
		addLanguage(res, "Vietnamese", "vi");
		addLanguage(res, "Volapük", "vo");
		addLanguage(res, "Waray (Philippines)", "war");
		addLanguage(res, "Chinese", "zh");

		// sort list
		Collections.sort(res, (lhs, rhs) -> lhs.getTitle().toString().compareTo(rhs.getTitle().toString()));

		return res;
	}

	/**
	 * Adds an item with the given display name and language code to the list.
	 */
	private void addLanguage(List<SpinnerItem> res, String name, String code) {
		SpinnerItem mi = new SpinnerItem(0L);
		mi.setTitle((Object) name);
		mi.setValue(code);
		res.add(mi);
	}

}
