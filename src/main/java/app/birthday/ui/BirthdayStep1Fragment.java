/*
 * Collects a birthday's title, date and time as the first form step and stores it through
 * BirthdayRepository. The date and time fields take no typing; clicks open pickers whose results
 * land in static year, month, day, hour, minute and amPm fields shared by every instance, which
 * saveBirthday turns into a "yyyy-MM-dd HH:mm:00" string. Saving runs on the proceed and
 * edit-counter clicks or on a bus PageNumberRequest for page 1, and a successful save writes the
 * new id to the "selected_bcd_id" preference that populateFields and both background tasks read.
 * onCreate creates the repository and PageDao before subscribing, and onCreateView binds views
 * before populateFields fills them.
 */
package app.birthday.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import app.backup.DesignService;
import app.backup.PrefStore;
import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.ThemeDao;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayCardDesign;
import com.selvaria.app.models.BirthdayEvent;
import com.selvaria.app.reactive.models.NavigationState;
import com.selvaria.app.reactive.models.PageNumber;
import com.selvaria.app.reactive.models.PageNumberRequest;
import com.selvaria.app.reactive.models.DeleteCounterEvent;
import com.selvaria.app.ui.countdown.DesignCountDownActivity;
import com.google.android.material.button.MaterialButton;

import events.EventBus;
import listeners.ActivityListener;
import base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BirthdayStep1Fragment extends BaseFragment implements View.OnClickListener {
    private EditText titleInput;
    private MaterialButton editCounterButton;
    private MaterialButton deleteButton;
    private EditText dateInput, timeInput;
    /**
     * Static, so the values outlive any one fragment instance for the life of the process; month
     * is 1-based here, unlike the pickers and Calendar, and hour is kept in 24-hour form. A zero
     * in year, month or day makes onClick seed the date picker from today instead.
     */
    private static int year, month, day, hour, minute;
    /**
     * Lowercase "am" or "pm"; setTime and populateFields keep it in step with hour.
     */
    private static String amPm = "am";
    /**
     * These location values have no input in this class; populateFields resets them from string
     * resources and saveBirthday passes them to addBirthday as text.
     */
    private String address = "", placeName = "";
    private double latitude = 0.0, longitude = 0.0;
    private View orView;
    private BirthdayRepository birthdayRepository;
    private PageDao pageDao;
    private ActivityListener activityListener;

    //date picker listener
    private DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> BirthdayStep1Fragment.this.onDateSet(datePicker, year, month, day);

    public BirthdayStep1Fragment() {
    }

    /**
     * hourOfDay comes from the picker as 0..23. The text is 12-hour form, e.g. 13:05 shows "1:05
     * pm" and 12:30 shows "12:30 pm".
     */
    private void setTime(TimePicker view, int hourOfDay, int minuteOfHour) {
        hour = hourOfDay;
        minute = minuteOfHour;

        amPm = "am";
        // Hours 12 to 23 are afternoon; hour 0 becomes "12 am" below and hour 12 stays "12 pm".
        if (hour > 11) {
            amPm = "pm";
        }
        int displayHour = hour;
        if (hour > 11) {
            displayHour = hour - 12;
        }
        if (displayHour == 0) {
            displayHour = 12;
        }

        // Pads one-digit minutes, so minute 5 shows as "05".
        String strMinute = String.valueOf(minute);
        if (strMinute.trim().length() == 1) {
            strMinute = "0" + strMinute;
        }
        timeInput.setText(displayHour + ":" + strMinute + " " + amPm);
    }

    /**
     * A PageNumberRequest for any page other than 1 is ignored, and the save result is dropped
     * here, unlike the click paths that show an error toast. NavigationState rereads the selected
     * birthday into the form.
     */
    private void handleEvent(Object o){
        if(o instanceof PageNumberRequest){
            int pageNo=((PageNumberRequest)o).getPageNumber();
            if(pageNo==1){
                saveBirthday();
            }
        }else if(o instanceof NavigationState){
            populateFields();
        }
    }

    /**
     * The subscription is added to the disposables inherited from BaseFragment, and delivery on
     * the main thread lets handleEvent touch views.
     */
    private void subscribeToEvents() {
        //subscribe to events
        disposables.add(EventBus.getInstance().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> handleEvent(o)));
    }

    /**
     * Returns true only when time, date and title are non-blank and addBirthday gives a positive
     * id. If the fragment is detached, being removed or has no title view yet, nothing is checked
     * or written and true is returned.
     */
    private boolean saveBirthday() {
        boolean saved = true;

        if (isAdded() && !isRemoving() && titleInput != null) {
            // Reset errors.
            titleInput.setError(null);

            String title = titleInput.getText().toString().trim();
            String date = dateInput.getText().toString();

            // Later checks overwrite this, so focus goes to the title if it failed, else the date,
            // else the time.
            View focusView = null;

            //time input validation
            String time = timeInput.getText().toString().trim();
            if (time.equals("")) {
                timeInput.setError("required");
                focusView = timeInput;
                saved = false;
            } else {
                timeInput.setError(null);
            }

            //check Date input
            String birthday = date.trim();
            if (birthday.equals("")) {
                dateInput.setError("required");
                focusView = dateInput;
                saved = false;
            } else {
                dateInput.setError(null);
            }

            //title validation
            if (title.trim().equals("")) {
                titleInput.setError("required");
                focusView = titleInput;
                saved = false;
            }

            if (focusView != null) {
                // There was an error; don't attempt save and focus the first form field
                focusView.requestFocus();
            }

            // Read before saving, this is the previously selected id: it is passed to addBirthday
            // and, on invalid input, used to flag page1 as "0".
            String bcdId = PrefStore.readPref("selected_bcd_id",App.getAppContext());

            //if no error save the birthday
            if (saved) {
                //add birthday to database
                //prepare birthdate
                String mnth = Integer.toString(month);
                String dt = Integer.toString(day);
                String hr = Integer.toString(hour);
                String min = Integer.toString(minute);

                // month is already 1-based; e.g. month 3, day 7, hour 9 and minute 5 become "03",
                // "07", "09" and "05", giving "<year>-03-07 09:05:00".
                if (mnth.trim().length() == 1) {
                    mnth = "0" + mnth;
                }
                if (dt.trim().length() == 1) {
                    dt = "0" + dt;
                }
                if (hr.trim().length() == 1) {
                    hr = "0" + hr;
                }
                if (min.trim().length() == 1) {
                    min = "0" + min;
                }
                String birthDate = year + "-" + mnth + "-" + dt + " " + hr + ":" + min + ":" + "00";
                Log.d("xxx_step1fragment","=="+bcdId+"=="+dateInput.getText().toString().trim()+"=="
                        +timeInput.getText().toString().trim()+"=="+placeName+"=="+address+"=="
                        +latitude+"=="+longitude+"=="+birthDate);

                // The device key becomes the designId for both the birthday row and the page flag.
                // addBirthday also gets the displayed "M/d/yyyy" and "h:mm am|pm" text beside the
                // padded birthDate; populateFields later parses that display text back.
                String designId = DesignService.getInstance().getDeviceKey(App.getAppContext());

                //add birthday to database
                long bcd_id = birthdayRepository.addBirthday(designId,title, "null", bcdId,
                        dateInput.getText().toString().trim(),
                        timeInput.getText().toString().trim(),
                        placeName, address, String.valueOf(latitude),String.valueOf(longitude),birthDate);

                // The share-link preference below is cleared on every valid save, whether or not
                // the insert then yields a positive id.
                String bcdIdS=String.valueOf(bcd_id);

                //reset bcd link when birthday save
                PrefStore.writePref("key_d_share_link", "",App.getAppContext());

                // An id that is not positive counts as a failed save. Only a positive id is
                // selected and marks page1 as "1".
                if (bcd_id > 0) {
                    //save the newly added birthday id
                    PrefStore.writePref("selected_bcd_id", String.valueOf(bcd_id), App.getAppContext());
                    pageDao.savePage(designId,bcdIdS,"page1","1");
                } else {
                    saved = false;
                }

            } else {
                Log.d("xxx_step1fragment","==not valid");
                // With an existing selection, invalid input flags page1 of that birthday as "0";
                // with none, nothing is written.
                if(bcdId!=null) {
                    String designId = DesignService.getInstance().getDeviceKey(App.getAppContext());
                    if(!bcdId.trim().equals("")) {
                        pageDao.savePage(designId, bcdId, "page1", "0");
                    }
                }
            }
        }

        return saved;
    }

    /**
     * The picker's month is 0-based, so picker month 0 with day 15 is stored as month 1 and shown
     * as "1/15/<year>".
     */
    private void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month + 1;
        this.day = day;

        dateInput.setText(new StringBuilder().append(this.month).append("/").append(this.day).append("/").append(this.year));
    }

    /**
     * Called from MultipleBirthdaysCheckTask; this class only ever shows the button, never hides
     * it.
     */
    private void showDeleteButton() {
        if (!isRemoving() && isAdded() && deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from DesignEnabledCheckTask; the orView separator is revealed together with the edit
     * button.
     */
    private void showEditCounterButton() {
        if (!isRemoving() && isAdded() && editCounterButton != null) {
            editCounterButton.setVisibility(View.VISIBLE);
            orView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills defaults first, then overwrites them from the selected birthday when its title is
     * non-blank. The title is set whenever a birthday row is found, even if the date and time keep
     * their defaults.
     */
    private void populateFields() {
        if (isAdded() && !isRemoving()) {
            String bcdId = PrefStore.readPref("selected_bcd_id",App.getAppContext());
            BirthdayEvent birthday = null;
            if (bcdId != null && !bcdId.trim().equals("")) {
                birthday = birthdayRepository.getBirthday(bcdId);
            }

            if (birthday != null) {
                titleInput.setText(birthday.getBirthdayTitle());
            }

            // Location fields are reset from resources on every call, including when a stored
            // birthday is loaded.
            address = getString(R.string.default_address);
            placeName = getString(R.string.default_place_name);
            latitude = Double.parseDouble(getString(R.string.default_lat));
            longitude = Double.parseDouble(getString(R.string.default_lng));

            //set default date time
            Calendar today = Calendar.getInstance();
            // The default date is three days ahead of today, moved back 18 years; hour and minute
            // stay the current time of day.
            today.add(Calendar.DAY_OF_MONTH, 3);
            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH) + 1;
            year = year - 18;
            day = today.get(Calendar.DAY_OF_MONTH);
            hour = today.get(Calendar.HOUR_OF_DAY);
            minute = today.get(Calendar.MINUTE);
            amPm = "am";
            if (hour > 11) {
                amPm = "pm";
            }
            int displayHour = hour;
            if (hour > 11) {
                displayHour = hour - 12;
            }
            if (displayHour == 0) {
                displayHour = 12;
            }
            String strMinute = String.valueOf(minute);
            if (strMinute.trim().length() == 1) {
                strMinute = "0" + strMinute;
            }
            dateInput.setText(month + "/" + day + "/" + year);
            timeInput.setText(displayHour + ":" + strMinute + " " + amPm);

            //set date and time listener
            dateInput.setOnClickListener(this);
            timeInput.setOnClickListener(this);
            // Only a non-blank title counts as a stored birthday worth loading; otherwise the
            // default date and time remain.
            if (birthday != null && birthday.getBirthdayTitle() != null && !birthday.getBirthdayTitle().equals("")
                    && !birthday.getBirthdayTitle().trim().trim().equals("")) {
                dateInput.setText(birthday.getDateOfBirthday().trim());
                timeInput.setText(birthday.getTimeOfBirthday().trim());

                // Expects the "M/d/yyyy" and "h:mm am|pm" forms written by setDate and setTime.
                // Other text fails on parsing or indexing. "1:05 pm" turns back into hour 13,
                // "12:05 am" into hour 0 and "12:05 pm" into hour 12.
                String[] birthDateArray = birthday.getDateOfBirthday().trim().split("/");
                year = Integer.parseInt(birthDateArray[2]);
                month = Integer.parseInt(birthDateArray[0]);
                day = Integer.parseInt(birthDateArray[1]);

                String[] timeArray = birthday.getTimeOfBirthday().trim().split(":");
                String[] minutesArray = timeArray[1].split(" ");
                hour = Integer.parseInt(timeArray[0]) % 12;
                minute = Integer.parseInt(minutesArray[0]);
                amPm = minutesArray[1].trim().toLowerCase();
                if (amPm.toLowerCase().trim().equalsIgnoreCase("pm")) {
                    hour = hour + 12;
                }
            }
        }
    }

    /**
     * Casts the host to ActivityListener. A context that is not an Activity leaves
     * activityListener null, since casting null does not throw; an Activity that does not
     * implement it gets a ClassCastException with a message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try {
            activityListener = (ActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement activityListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (isAdded() && !isRemoving()) {
            // The date picker is seeded from the stored date when year, month and day are all
            // non-zero, otherwise from today moved back 18 years.
            if (v.getId() == dateInput.getId()) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                //show 18 years behind if no date selected
                year -= 18;
                //set date if it existed
                if (BirthdayStep1Fragment.year != 0 && BirthdayStep1Fragment.month != 0 && BirthdayStep1Fragment.day != 0) {
                    year = BirthdayStep1Fragment.year;
                    // The picker expects a 0-based month, so the stored 1-based month is shifted
                    // back by one.
                    month = BirthdayStep1Fragment.month - 1;
                    day = BirthdayStep1Fragment.day;
                }

                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        dateSetListener,
                        year,
                        month,
                        day);
                dialog.show();
            } else if (v.getId() == timeInput.getId()) {
                TimePickerDialog.OnTimeSetListener myTimeListener = (view, hourOfDay, minuteOfHour) -> setTime(view, hourOfDay, minuteOfHour);
                // false asks for a 12-hour picker, seeded from the stored 24-hour hour and minute.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), myTimeListener, hour, minute, false);
                timePickerDialog.show();
            } else if (v.getId() == R.id.input_edit_counter) {
                // On success the step is logged and DesignCountDownActivity opened; on failure an
                // error is logged and a toast shown.
                boolean saved=saveBirthday();
                String message="";
                if(saved){
                    message="design_link_1_click";
                    activityListener.logEvent(message,"design_setup",message);
                    activityListener.openActivity(new Intent(getContext(), DesignCountDownActivity.class), true,"EditActivity");
                }else{
                    message="error_step_1_save";
                    activityListener.logEvent(message,"error_bcd_save",message);
                    Toast.makeText(App.getAppContext(), getString(R.string.error_save_bcd_step_1), Toast.LENGTH_SHORT).show();
                }

            } else if (v.getId() == R.id.btn_proceed) {
                String message="";
                boolean saved=saveBirthday();
                if(saved) {
                    // The next step is requested only after a successful save.
                    EventBus.getInstance().post(new PageNumber(1));
                }else{
                    message="error_step_1_save";
                    activityListener.logEvent(message,"error_bcd_save",message);
                    Toast.makeText(App.getAppContext(), getString(R.string.error_save_bcd_step_1), Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.btnDeleteView) {
                // Nothing is deleted in this class; it only posts DeleteCounterEvent(true).
                EventBus.getInstance().post(new DeleteCounterEvent(true));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before subscribing because a PageNumberRequest can reach saveBirthday, which
        // uses both.
        birthdayRepository=new BirthdayRepository(getContext());
        pageDao=new PageDao(getContext());

        subscribeToEvents();
    }

    /**
     * Binds views and listeners, then calls populateFields last because it writes to dateInput and
     * timeInput.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_step1, container, false);

        titleInput = view.findViewById(R.id.input_birthday_title);

        Button proceedButton = view.findViewById(R.id.btn_proceed);

        //create edit and Delete button
        editCounterButton = view.findViewById(R.id.input_edit_counter);
        deleteButton = view.findViewById(R.id.btnDeleteView);
        orView = view.findViewById(R.id.orView);

        //set listeners
        editCounterButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);

        //date and time inputs
        dateInput = view.findViewById(R.id.input_date);
        // A null key listener blocks keyboard editing; the click listener set in populateFields
        // opens the picker instead.
        dateInput.setKeyListener(null);
        timeInput = view.findViewById(R.id.input_time);
        if(timeInput!=null){
            timeInput.setKeyListener(null);
        }

        //populate fields
        populateFields();

        return view;
    }

    @Override
    public void onResume() {
        // Both tasks start on each resume and only reveal buttons, so a button shown once stays
        // visible while this view lives.
        super.onResume();
        //show edit button if the selected design is enabled
        new DesignEnabledCheckTask(this).execute();

        //check list length
        new MultipleBirthdaysCheckTask(this).execute();
    }

    /**
     * Receives the picker's 0-based month; setDate shifts it to 1-based.
     */
    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        setDate(year, month, day);
    }

    /**
     * Holds the fragment weakly so the task does not keep a finished fragment in memory. The
     * result is the selected design's enabled flag; with no selection, or no theme with a positive
     * id, it is true and the edit button is shown.
     */
    private static class DesignEnabledCheckTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<BirthdayStep1Fragment> fragment;

        DesignEnabledCheckTask(BirthdayStep1Fragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
            if (bcdId != null && !bcdId.trim().equals("")) {
                ThemeDao themeDao = new ThemeDao(App.getAppContext());
                BirthdayCardDesign design = themeDao.getTheme(bcdId);
                if (design != null && design.getId() > 0) {
                    return design.getDesignEnabled();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean enabled) {
            // The fragment may be gone or detached when the background work ends, so it is touched
            // only while still added.
            if (fragment.get() != null && !fragment.get().isRemoving() && fragment.get().isAdded()) {
                if (enabled) {
                    //show edit button if design is enabled
                    fragment.get().showEditCounterButton();
                }
            }
        }
    }

    /**
     * Yields true only when more than one birthday exists and one is selected; the delete button
     * is then shown.
     */
    private static class MultipleBirthdaysCheckTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<BirthdayStep1Fragment> fragment;

        MultipleBirthdaysCheckTask(BirthdayStep1Fragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (fragment.get() != null) {
                // Reads the fragment's repository on the background thread.
                ArrayList<Birthday> bcdList = fragment.get().birthdayRepository.getAllBirthdays();
                if (bcdList != null && bcdList.size() > 1) {
                    String bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
                    if (bcdId != null && !bcdId.trim().equals("")) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean show) {
            if (fragment.get() != null && !fragment.get().isRemoving() && fragment.get().isAdded() && show) {
                fragment.get().showDeleteButton();
            }
        }
    }
}
