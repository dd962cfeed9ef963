/*
 * Vehicle-details form with two modes chosen by setInjured. In own-vehicle mode it stores data in
 * the flat fields of ReportAccidentDataManager, and in injured mode it stores data in the Vehicle
 * held by ReportAccidentDataManagerGO. Brand, model, fuel type and colour are picked from lists
 * that tasks load on first use and return through onListLoaded with a type code, after which a
 * dialog shows them; the lists and selections are kept in the saved-state bundle. Each view
 * creation prefills the form from the mode's singleton, and onStop and the next button write the
 * form back. Next moves on only when the manager's validation returns -1.
 */
package bg.generali.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.ColorData;
import bg.generali.android.data.FuelType;
import bg.generali.android.data.PolicyBrand;
import bg.generali.android.data.PolicyModel;
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.data.Vehicle;
import bg.generali.android.tasks.ColorsTask;
import bg.generali.android.tasks.FuelTypesTask;
import bg.generali.android.tasks.PolicyBrandsTask;
import bg.generali.android.tasks.PolicyModelsTask;
import bg.generali.android.tasks.VehicleListTask;
import bg.generali.android.ui.callbacks.ListCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.util.ArrayList;

public class VehicleDataFragment extends BaseFragment implements View.OnClickListener, ListCallback {

    /**
     * View references set in onCreateView; the save and restore methods read them, so those
     * methods need the view to exist.
     */
    private EditText plateInput;
    private EditText vinInput;
    private TextView brandText;
    private TextView modelText;
    private EditText yearInput;
    private EditText engineVolumeInput;
    private EditText powerInput;
    private TextView fuelTypeText;
    private TextView colorText;

    /**
     * Each list starts empty, and an empty list is what makes the next pick start a load task
     * instead of opening the dialog.
     */
    private ArrayList<PolicyBrand> brands = new ArrayList<PolicyBrand>();
    private ArrayList<PolicyModel> models = new ArrayList<PolicyModel>();
    private ArrayList<ColorData> colors = new ArrayList<ColorData>();
    private ArrayList<FuelType> fuelTypes = new ArrayList<FuelType>();

    /**
     * Current dialog selections; the model is cleared whenever a different brand is picked.
     */
    private PolicyBrand selectedBrand;
    private PolicyModel selectedModel;
    private ColorData selectedColor;
    private FuelType selectedFuelType;
    /**
     * Selects the mode. It is read in onCreateView, onClick, onStop and navigateBack, set through
     * setInjured and restored from saved state.
     */
    private boolean injured;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            brands = savedInstanceState.getParcelableArrayList("brandsList");
            models = savedInstanceState.getParcelableArrayList("modelsList");
            colors = savedInstanceState.getParcelableArrayList("colorList");
            fuelTypes = savedInstanceState.getParcelableArrayList("fuelTypeList");

            selectedBrand = savedInstanceState.getParcelable("selectedBrand");
            selectedModel = savedInstanceState.getParcelable("selectedModel");
            selectedColor = savedInstanceState.getParcelable("selectedColor");
            selectedFuelType = savedInstanceState.getParcelable("selectedFuelType");
            // The mode is restored with the rest, so a recreated fragment keeps its mode without
            // setInjured being called again.
            injured = savedInstanceState.getBoolean("injured");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_data, null);

        //handle title text either for injured or own vehicle
        if (injured) {
            ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.information_for_injured);
        } else {
            ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.vehicle_data);
        }

        plateInput = (EditText) view.findViewById(R.id.plate_nbr);
        //disable load from plate nbr for own vehicle
        if (injured) {
            // The plate lookup listener is attached only in injured mode.
            plateInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Masking with IME_MASK_ACTION keeps only the action bits, so extra flags in
                    // actionId do not hide IME_ACTION_NEXT.
                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        case EditorInfo.IME_ACTION_NEXT:
                            // Call load from plate nbr only if plate nbr field has data
                            if (!plateInput.getText().toString().equals("")) {
                                // The result arrives in onListLoaded with callback type 10.
                                new VehicleListTask(VehicleDataFragment.this.getActivity(),
                                        VehicleDataFragment.this, plateInput.getText().toString()).execute();
                            }
                        // NEXT falls through to DONE without a break, and both return false, so
                        // the event is not consumed and the editor still runs its default action
                        // after the lookup starts.
                        case EditorInfo.IME_ACTION_DONE:
                            return false;
                    }
                    return false;
                }
            });
        }

        vinInput = (EditText) view.findViewById(R.id.vin_nbr);
        brandText = (TextView) view.findViewById(R.id.vehicle_brand_text);
        modelText = (TextView) view.findViewById(R.id.vehicle_model_text);
        yearInput = (EditText) view.findViewById(R.id.year_of_manufacture);
        engineVolumeInput = (EditText) view.findViewById(R.id.engine_volume);
        powerInput = (EditText) view.findViewById(R.id.vehicle_power);
        fuelTypeText = (TextView) view.findViewById(R.id.fuel_type_text);
        colorText = (TextView) view.findViewById(R.id.color_text);

        view.findViewById(R.id.vehicle_brand_button).setOnClickListener(this);
        view.findViewById(R.id.vehicle_model_button).setOnClickListener(this);
        view.findViewById(R.id.fuel_type_button).setOnClickListener(this);
        view.findViewById(R.id.color_button).setOnClickListener(this);
        view.findViewById(R.id.back_arrow).setOnClickListener(this);
        view.findViewById(R.id.next_arrow).setOnClickListener(this);

        //prefill form with stored report GO or report accident data
        if (injured) {
            // This runs after onCreate restored selections from the bundle, so any non-null
            // selection held by the singleton replaces the restored one. restoreFromReportGo
            // changes nothing unless a vehicle with a non-empty plate is stored.
            restoreFromReportGo();
        } else {
            restoreFromReportAccident();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Vehicle data screen");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping the loaded lists avoids running the load tasks again after recreation.
        outState.putParcelableArrayList("brandsList", brands);
        outState.putParcelableArrayList("modelsList", models);
        outState.putParcelableArrayList("colorList", colors);
        outState.putParcelableArrayList("fuelTypeList", fuelTypes);

        outState.putParcelable("selectedBrand", selectedBrand);
        outState.putParcelable("selectedModel", selectedModel);
        outState.putParcelable("selectedColor", selectedColor);
        outState.putParcelable("selectedFuelType", selectedFuelType);
        outState.putBoolean("injured", injured);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vehicle_brand_button:
                showBrandList();
                break;

            case R.id.vehicle_model_button:
                pickModel();
                break;

            case R.id.fuel_type_button:
                pickFuelType();
                break;

            case R.id.color_button:
                pickColor();
                break;

            case R.id.back_arrow:
                navigateBack();
                break;

            case R.id.next_arrow:
                int validationError;
                // validate input before passing to next screen
                if (injured) {
                    // Saving first puts the current field values into the singleton, which the
                    // no-argument validation call then checks.
                    saveReportGoData();
                    validationError = ReportAccidentDataManagerGO.getInstance().getVehicleValidationError();
                    // -1 means no error; any other value is a string resource id, which the toast
                    // shows.
                    if (validationError == -1) {
                        openNextStep();
                    } else {
                        Toast.makeText(getActivity(), validationError, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    saveReportAccidentData();
                    // Own-vehicle mode validates the manager's flat fields written by
                    // saveReportAccidentData and then opens the extra vehicle-data screen instead
                    // of the owner step.
                    validationError = ReportAccidentDataManager.getInstance().validateVehicle();
                    if (validationError == -1) {
                        openAdditionalData();
                    } else {
                        Toast.makeText(getActivity(), validationError, Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    @Override
    public void onListLoaded(ArrayList<?> list, int callbackType) {
        int errorMessageResource;
        // Type codes are 3 for brands, 4 for models, 5 for fuel types, 6 for colours and 10 for
        // the plate lookup. A list result replaces the stored list and opens its dialog, a null
        // list breaks out to the error message below, and unknown codes are ignored.
        switch (callbackType) {
            case 3:
                if (list == null) {
                    errorMessageResource = R.string.unable_to_get_brand_list_;
                } else {
                    // The unchecked cast relies on the task behind code 3 delivering PolicyBrand
                    // elements; codes 4 to 6 rely on the same for their types.
                    brands = (ArrayList<PolicyBrand>) list;
                    showBrandListDialog();
                    return;
                }
                break;
            case 4:
                if (list == null) {
                    errorMessageResource = R.string.unable_to_get_model_list_;
                } else {
                    models = (ArrayList<PolicyModel>) list;
                    showModelList();
                    return;
                }
                break;
            case 5:
                if (list == null) {
                    errorMessageResource = R.string.unable_to_get_type_of_fuel_list_;
                } else {
                    fuelTypes = (ArrayList<FuelType>) list;
                    showFuelTypeList();
                    return;
                }
                break;
            case 6:
                if (list == null) {
                    errorMessageResource = R.string.unable_to_get_color_list_;
                } else {
                    colors = (ArrayList<ColorData>) list;
                    showColorList();
                    return;
                }
                break;
            case 10:
                // load from plate nbr response, requested only in injured scenario
                if (list == null || list.size() <= 0) return;
                Vehicle vehicle = (Vehicle) list.get(0);
                if (vehicle == null) return;
                // Only the first match is used. It replaces the GO manager's vehicle, and the form
                // is refilled from it, with the same early return when the vehicle's plate is
                // empty.
                ReportAccidentDataManagerGO.getInstance().setVehicle(vehicle);
                restoreFromReportGo();
                return;
            default:
                return;
        }
        // Reached only through the break in a null-list branch, with the message that branch
        // chose.
        DialogHelper.showErrorResource(getActivity(), errorMessageResource);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on stop writes the form to the singleton whenever the fragment leaves the screen,
        // so the next onCreateView prefills from it.
        if (injured) {
            saveReportGoData();
        } else {
            saveReportAccidentData();
        }
    }

    private void pickModel() {
        // The model list depends on the brand code, so a brand must be chosen first.
        if (selectedBrand == null) {
            Toast.makeText(getActivity(), R.string.select_brand_first, Toast.LENGTH_SHORT).show();
        } else {
            // An empty list means no models are loaded for the current brand; picking a different
            // brand resets it to empty, so the next pick loads that brand's models.
            if (models.size() == 0) {
                // The result comes back through onListLoaded with type 4.
                new PolicyModelsTask(getActivity(), this, selectedBrand.getCode())
                        .execute();
            } else {
                showModelList();
            }
        }
    }

    private void pickFuelType() {
        // Loads on first use only; the result arrives as type 5.
        if (fuelTypes.size() == 0) {
            new FuelTypesTask(getActivity(), this).execute();
        } else {
            showFuelTypeList();
        }
    }

    private void showBrandList() {
        // Loads on first use only; the result arrives as type 3 and opens the dialog.
        if (brands.size() == 0) {
            new PolicyBrandsTask(getActivity(), this).execute();
        } else {
            showBrandListDialog();
        }
    }

    private void pickColor() {
        // Loads on first use only; the result arrives as type 6.
        if (colors.size() == 0) {
            new ColorsTask(getActivity(), this).execute();
        } else {
            showColorList();
        }
    }

    private void showBrandListDialog() {
        // Names are built in list order, so the dialog's index which points straight back into
        // brands.
        String brandNames[] = new String[brands.size()];
        for (int i = 0; i < brands.size(); i++) {
            brandNames[i] = brands.get(i).getLocalizedName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_brand);
        builder.setItems(brandNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-picking a brand with the same code keeps the model and the loaded models. A
                // different brand clears the model, empties models so pickModel reloads them, and
                // puts the model label back to its placeholder text.
                if (selectedBrand == null || !brands.get(which).getCode().equals(selectedBrand.getCode())) {
                    selectedBrand = brands.get(which);
                    selectedModel = null;
                    models = new ArrayList<PolicyModel>();
                    brandText.setText(selectedBrand.getLocalizedName());
                    modelText.setText(R.string.vehicle_model);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showModelList() {
        String modelNames[] = new String[models.size()];
        for (int i = 0; i < models.size(); i++) {
            modelNames[i] = models.get(i).getLocalizedName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_model);
        builder.setItems(modelNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes models in the order the names array was built.
                selectedModel = models.get(which);
                modelText.setText(selectedModel.getLocalizedName());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showFuelTypeList() {
        String fuelTypeNames[] = new String[fuelTypes.size()];
        for (int i = 0; i < fuelTypes.size(); i++) {
            fuelTypeNames[i] = fuelTypes.get(i).getLocalizedName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_type_of_fuel);
        builder.setItems(fuelTypeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedFuelType = fuelTypes.get(which);
                fuelTypeText.setText(selectedFuelType.getLocalizedName());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showColorList() {
        String colorNames[] = new String[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            colorNames[i] = colors.get(i).getLocalizedName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_color);
        builder.setItems(colorNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedColor = colors.get(which);
                colorText.setText(selectedColor.getLocalizedName());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //collect data and store it in singleton
    private void saveReportAccidentData() {
        ReportAccidentDataManager manager = ReportAccidentDataManager.getInstance();
        // Created on first save so that toJson sends the vehicle. The values go to the flat
        // fields that validation, the prefill and toJson read; each save overwrites every field,
        // null selections included.
        if (manager.getVehicle() == null) {
            manager.setVehicle(new Vehicle());
        }

        // Text inputs are trimmed before storing, so " 2010 " is stored as "2010" and
        // whitespace-only input becomes an empty string.
        manager.setPlate(plateInput.getText().toString().trim());
        manager.setVin(vinInput.getText().toString().trim());
        manager.setPolicyBrand(selectedBrand);
        manager.setPolicyModel(selectedModel);
        manager.setManufactureYear(yearInput.getText().toString().trim());
        manager.setEngineCapacity(engineVolumeInput.getText().toString().trim());
        manager.setEnginePower(powerInput.getText().toString().trim());
        manager.setFuelType(selectedFuelType);
        manager.setColor(selectedColor);
    }

    //collect data and store it in singleton for report GO
    private void saveReportGoData() {
        // Unlike the accident save, the values go into the Vehicle object itself, which
        // restoreFromReportGo and the plate lookup also use.
        ReportAccidentDataManagerGO manager = ReportAccidentDataManagerGO.getInstance();
        if (manager.getVehicle() == null) {
            manager.setVehicle(new Vehicle());
        }

        // The Vehicle was created above if missing, so each getVehicle call here returns a
        // non-null object; every field is overwritten on each save, null selections included.
        manager.getVehicle().setPlate(plateInput.getText().toString().trim());
        manager.getVehicle().setVin(vinInput.getText().toString().trim());
        manager.getVehicle().setBrand(selectedBrand);
        manager.getVehicle().setModel(selectedModel);
        manager.getVehicle().setManufactureYear(yearInput.getText().toString().trim());
        manager.getVehicle().setEngineCapacity(engineVolumeInput.getText().toString().trim());
        manager.getVehicle().setEnginePowerHp(powerInput.getText().toString().trim());
        manager.getVehicle().setFuelType(selectedFuelType);
        manager.getVehicle().setColor(selectedColor);
    }

    //reload data from report GO singleton
    private void restoreFromReportGo() {
        ReportAccidentDataManagerGO manager = ReportAccidentDataManagerGO.getInstance();
        // Leaves the form untouched until a vehicle with a non-empty plate is stored, so a blank
        // vehicle from an earlier save does not empty the fields.
        if (manager.getVehicle() == null || manager.getVehicle().getPlate().equals("")) return;
        plateInput.setText(manager.getVehicle().getPlate());
        vinInput.setText(manager.getVehicle().getVin());
        // Text fields are always overwritten, but a selection changes only when the stored value
        // is non-null; otherwise the current selection and its label stay.
        if (manager.getVehicle().getBrand() != null) {
            selectedBrand = manager.getVehicle().getBrand();
            brandText.setText(selectedBrand.getLocalizedName());
        }
        if (manager.getVehicle().getModel() != null) {
            selectedModel = manager.getVehicle().getModel();
            modelText.setText(selectedModel.getLocalizedName());
        }
        yearInput.setText(manager.getVehicle().getManufactureYear());
        engineVolumeInput.setText(manager.getVehicle().getEngineCapacity());
        powerInput.setText(manager.getVehicle().getEnginePowerHp());
        if (manager.getVehicle().getFuelType() != null) {
            selectedFuelType = manager.getVehicle().getFuelType();
            fuelTypeText.setText(selectedFuelType.getLocalizedName());
        }
        if (manager.getVehicle().getColor() != null) {
            selectedColor = manager.getVehicle().getColor();
            colorText.setText(selectedColor.getLocalizedName());
        }
    }

    //reload data from singleton for prefilling report ACC
    private void restoreFromReportAccident() {
        ReportAccidentDataManager manager = ReportAccidentDataManager.getInstance();
        // Unlike the GO restore there is no early return: the text fields are always set from the
        // manager's flat fields, and selections change only where the stored value is non-null.
        plateInput.setText(manager.getPlate());
        vinInput.setText(manager.getVin());
        if (manager.getPolicyBrand() != null) {
            selectedBrand = manager.getPolicyBrand();
            brandText.setText(selectedBrand.getLocalizedName());
        }
        if (manager.getPolicyModel() != null) {
            selectedModel = manager.getPolicyModel();
            modelText.setText(selectedModel.getLocalizedName());
        }
        yearInput.setText(manager.getManufactureYear());
        engineVolumeInput.setText(manager.getEngineCapacity());
        powerInput.setText(manager.getEnginePower());
        if (manager.getFuelType() != null) {
            selectedFuelType = manager.getFuelType();
            fuelTypeText.setText(selectedFuelType.getLocalizedName());
        }
        if (manager.getColor() != null) {
            selectedColor = manager.getColor();
            colorText.setText(selectedColor.getLocalizedName());
        }
    }

    //open next step of the injured scenario
    private void openNextStep() {
        // Injured mode continues to the owner-data step after validation passes.
        ReportAccidentOwnerDataFragment fragment = new ReportAccidentOwnerDataFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    //open additional vehicle data screen for own vehicle only
    private void openAdditionalData() {
        MyVehicleFragment fragment = new MyVehicleFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    //open correct screen when back button is pressed
    private void navigateBack() {
        BaseFragment fragment;
        if (injured) {
            // The back target depends on the mode: the damaged summary for the injured party, the
            // own-vehicle screen otherwise.
            fragment = new DamagedSummaryFragment();
            fragment.setHost(host);
        } else {
            fragment = new OwnVehicleFragment();
            fragment.setHost(host);
        }
        host.showFragment(fragment);
    }

    //true when the screen holds the injured party's vehicle (report GO)
    public void setInjured(boolean value) {
        // Call before the view is created, because onCreateView chooses the title, the plate
        // lookup listener and the prefill source from this flag.
        this.injured = value;
    }

}
