/*
 * Keeps the answers a user enters across the steps of an insurance claim report in one shared,
 * lazily created object, and sends them on as a JSON body and a list of photo entries. Each step
 * has a boolean completeness check and a validator that returns the string resource ID of its
 * first missing field, or -1 when nothing is missing. getFirstValidationError runs the validators
 * in the order of the steps. toJson then reads the same fields to build the request and assumes
 * that the checked fields are set. The object is Parcelable, and building it from a Parcel
 * replaces the shared instance and marks it as restored.
 */
package bg.generali.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bg.generali.android.R;
import bg.generali.android.ui.util.ImageUtils;

/**
 * This class emulates local persistence of data,
 * used to collect and transfer information about Insurance claim report steps.
 */

public class ReportAccidentDataManagerGO implements Parcelable {

    /**
     * The shared object returned to every caller. It is null until the first getInstance call, and
     * setInstance or unparceling can replace it.
     */
    private static ReportAccidentDataManagerGO instance = null;

    /**
     * Creates the object on first use through the private constructor, which ends in reset(), so a
     * new instance starts with empty strings and fresh helper objects. Later calls return that
     * same object until setInstance or createFromParcel swaps in another.
     */
    public static ReportAccidentDataManagerGO getInstance() {
        if (instance == null) {
            instance = new ReportAccidentDataManagerGO();
        }
        return instance;
    }

    /**
     * Replaces the shared object outright. Passing null makes the next getInstance build a new,
     * empty one.
     */
    public static void setInstance(ReportAccidentDataManagerGO instance) {
        ReportAccidentDataManagerGO.instance = instance;
    }

    /**
     * Formats with hours 00–23, zero-padded fields and no time-zone suffix, in the device's
     * default zone. toJson uses it for the accident time, the document date and the event date. It
     * is not written to the Parcel, so an instance built from a Parcel gets its own from this
     * initializer.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); //format for the date
    /**
     * A null value means the accident time has not been entered yet. The policy step checks it,
     * and toJson formats it twice.
     */
    private Calendar accidentTime = null;
    private String accidentAddress;
    private Place place;

    private String policyNumber;
    private String contractNumber;
    private InsuranceType insuranceType;
    private String insurerName;
    private MotorDocumentType documentType;
    private String policyCode;
    private PolicyBrand policyBrand;
    private PolicyModel policyModel;
    private String policyDescription;
    private String policyDetail;
    private String policyNote;
    private FuelType fuelType;
    private ColorData colorData;
    private VehicleType vehicleType;
    private String documentNumber;
    private Calendar documentDate;
    private String documentIssuer;
    private Vehicle vehicle;
    /**
     * Selects the vehicle-step branch. When true, the Vehicle fields must be filled. When false,
     * only damagedPropertyDescription is required, and toJson sends that description only in this
     * case.
     */
    private boolean motorDamaged;
    private String damagedPropertyDescription;


    /**
     * toJson adds a Driver or Injured block only when the holder exists and its first name is
     * non-empty.
     */
    private HolderInfo driver;
    private HolderInfo injured;
    private String driverNote;
    private String driverRemark;
    private boolean policyValid;

    private String claimNumber;
    private String policeReport;
    private String sideInfo;
    private String thirdInfo;
    private String trailerInfo;
    private String insuredPhone;
    private String fullName;
    private String insuredAddress;
    private Calendar policyValidTill;
    private String witnessName;
    private String emergencyContact;

    private Calendar reviewDate;
    private City city;
    private boolean reviewFlag;
    private Office office;
    private int reviewNumber;
    /**
     * Sent as "Review" in toJson whatever its value. It starts at 0, because neither the
     * constructor nor reset assigns it.
     */
    private int review;
    private String reviewAddress;
    /**
     * Used only when useOfficeRepresentation is false. toJson sends its location ID.
     */
    public void setCity(City city) {
        this.city = city;
    }
    public void setDocumentType(MotorDocumentType documentType) {
        this.documentType = documentType;
    }
    /**
     * Required when useOfficeRepresentation is true. toJson sends its ID as "Representation".
     */
    public void setOffice(Office office) {
        this.office = office;
    }
    public void setReview(int review) {
        this.review = review;
    }
    /**
     * Chooses how the review location is given. When true, an Office is required and sent as
     * "Representation". When false, a City and a non-empty reviewAddress are required and sent
     * instead. Both reset and the constructor set it to true.
     */
    private boolean useOfficeRepresentation;


    private String descriptionEvent;
    private String descriptionDamages;
    private boolean collateralByOthers;
    /**
     * Only looked at when collateralByOthers is true. Then an amount of exactly zero fails the
     * final step.
     */
    private double collateralAmount;

    /**
     * One set of marked damage points for each vehicle kind. toJson sends only the set that
     * matches vehicleType.getType(), and ignores marks in the other three.
     */
    private CarCrashPoints carCrashPoints;
    private VanCrashPoints vanCrashPoints;
    private MotorcycleCrashPoints motorcycleCrashPoints;
    private OtherCrashPoints otherCrashPoints;

    private String iban;
    private String accountHolder;
    private String upn;
    private boolean privacyConsent;

    /**
     * Four photo slots in which an empty string means empty. One non-empty slot is enough for the
     * final step, and getPhotoImages lists the filled slots in order from 1 to 4.
     */
    private String photoPath1;
    private String photoPath2;
    private String photoPath3;
    private String photoPath4;


    private Province province;
    /**
     * True only on an instance built from a Parcel. It is never written to a Parcel, and reset
     * does not clear it.
     */
    private boolean restored;
    private String locationNote;


    private MobilePolicy mobilePolicy;

    /**
     * Reached only through getInstance, since the Parcel constructor serves createFromParcel.
     */
    private ReportAccidentDataManagerGO() {
        accidentTime = null;
        accidentAddress = "";
        policyNumber = "";
        contractNumber = "";
        insuranceType = null;
        insurerName = "";
        policyCode = "";
        policyBrand = null;
        policyModel = null;
        policyDescription = "";
        policyDetail = "";
        policyNote = "";
        fuelType = null;
        colorData = null;
        documentType = null;
        documentNumber = "";
        documentDate = null;
        documentIssuer = "";
        restored = false;
        policyValid = false;
        claimNumber = "";
        damagedPropertyDescription = "";


        insuredPhone = "";
        witnessName = "";

        reviewDate = null;
        vehicleType = new VehicleType();
        vehicle = new Vehicle();

        carCrashPoints = new CarCrashPoints();
        vanCrashPoints = new VanCrashPoints();
        motorcycleCrashPoints = new MotorcycleCrashPoints();
        otherCrashPoints = new OtherCrashPoints();

        privacyConsent = false;
        iban = "";
        accountHolder = "";
        useOfficeRepresentation = true;
        photoPath1 = "";
        photoPath2 = "";
        photoPath3 = "";
        photoPath4 = "";
        driver = new HolderInfo(null, true);
        mobilePolicy = null;
        city = null;
        office = null;
        province = null;
        collateralByOthers = false;
        place = new Place();
        injured = new HolderInfo(null, true);
        sideInfo = "";
        thirdInfo = "";
        trailerInfo = "";
        policeReport = "";
        emergencyContact = "";

        collateralAmount = 0d;
        motorDamaged = true;
        locationNote = "";
        driverRemark = "";
        driverNote = "";

        // reset() runs after the assignments above, so its values win for every field it touches.
        // Only driver, driverNote and locationNote keep the values set here. Fields assigned in
        // neither place, such as reviewFlag, start as false, and review and reviewNumber start as
        // 0.
        reset();


    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field on one side without the same change on the other shifts every later read onto the
     * wrong value. This constructor does not call reset, so fields the Parcel does not hold keep
     * their Java defaults.
     */
    private ReportAccidentDataManagerGO(Parcel in) {
        accidentTime = (Calendar) in.readSerializable();
        accidentAddress = in.readString();

        policyNumber = in.readString();
        contractNumber = in.readString();
        insuranceType = in.readParcelable(InsuranceType.class.getClassLoader());
        insurerName = in.readString();
        policyCode = in.readString();
        policyBrand = in.readParcelable(PolicyBrand.class.getClassLoader());
        policyModel = in.readParcelable(PolicyModel.class.getClassLoader());
        policyDescription = in.readString();
        policyDetail = in.readString();
        policyNote = in.readString();
        fuelType = in.readParcelable(FuelType.class.getClassLoader());
        colorData = in.readParcelable(ColorData.class.getClassLoader());
        documentType = in.readParcelable(CascoEventType.class.getClassLoader());
        documentNumber = in.readString();
        documentDate = (Calendar) in.readSerializable();
        documentIssuer = in.readString();

        driver = in.readParcelable(HolderInfo.class.getClassLoader());
        driverNote = in.readString();
        driverRemark = in.readString();

        // A boolean comes back true for any non-zero byte. writeToParcel writes only 1 or 0.
        policyValid = in.readByte() != 0x00;
        claimNumber = in.readString();
        damagedPropertyDescription = in.readString();

        policeReport = in.readString();
        insuredPhone = in.readString();
        witnessName = in.readString();
        reviewDate = (Calendar) in.readSerializable();
        vehicleType = in.readParcelable(VehicleType.class.getClassLoader());
        vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        review = in.readInt();
        reviewNumber = in.readInt();
        reviewAddress = in.readString();
        descriptionEvent = in.readString();
        reviewFlag = in.readByte() != 0x00;
        upn = in.readString();

        carCrashPoints = in.readParcelable(CarCrashPoints.class.getClassLoader());
        vanCrashPoints = in.readParcelable(VanCrashPoints.class.getClassLoader());
        motorcycleCrashPoints = in.readParcelable(MotorcycleCrashPoints.class.getClassLoader());
        otherCrashPoints = in.readParcelable(OtherCrashPoints.class.getClassLoader());

        privacyConsent = in.readByte() != 0x00;
        photoPath1 = in.readString();
        photoPath2 = in.readString();
        photoPath3 = in.readString();
        photoPath4 = in.readString();
        iban = in.readString();
        accountHolder = in.readString();
        useOfficeRepresentation = in.readByte() != 0x00;
        mobilePolicy = in.readParcelable(MobilePolicy.class.getClassLoader());
        province = in.readParcelable(Province.class.getClassLoader());
        city = in.readParcelable(City.class.getClassLoader());
        office = in.readParcelable(Office.class.getClassLoader());
        place = in.readParcelable(Place.class.getClassLoader());
        // Makes the object being rebuilt the shared instance, so getInstance returns this copy
        // afterwards rather than the one held before. The assignment happens before the remaining
        // fields below are read.
        instance = this;
        // Set here rather than read, marking every Parcel-built instance as restored.
        restored = true;
        locationNote = in.readString();
        descriptionDamages = in.readString();
        motorDamaged = in.readByte() != 0x00;
        collateralByOthers = in.readByte() != 0x00;
        sideInfo = in.readString();
        thirdInfo = in.readString();
        trailerInfo = in.readString();
        emergencyContact = in.readString();
        collateralAmount = in.readDouble();
        fullName = in.readString();
        insuredAddress = in.readString();
        policyValidTill = (Calendar) in.readSerializable();
        injured = in.readParcelable(HolderInfo.class.getClassLoader());
    }

    /**
     * Builds the claim request body: a Place block, optional Driver, Injured and Vehicle blocks,
     * then flat fields for the document, the review location, the descriptions, the damage points,
     * the insurance type and the payout. putOpt leaves out entries whose value is null, so strings
     * that are still null simply do not appear.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            JSONObject place = new JSONObject();
            place.putOpt("Address", this.accidentAddress);
            // accidentTime is formatted without a null check, so it must be set before this call.
            // A NullPointerException is not a JSONException, so the catch below would not handle
            // it.
            place.putOpt("Time", this.dateTimeFormat.format(this.accidentTime.getTime()));
            // Latitude and longitude are added only when a Place object exists. reset always
            // assigns one, but one read from a Parcel can be null.
            if (this.place != null) {
                place.putOpt("Latitude", this.place.getLatitude());
                place.putOpt("Longitude", this.place.getLongitude());
            }
            result.put("Place", place);
            // equals is called on the first name, so it must be non-null for a holder that exists.
            // An empty first name leaves out the whole Driver block. CustomerId is always sent as
            // 0.
            if (this.driver != null && !this.driver.getFirstName().equals("")) {
                JSONObject driver = new JSONObject();
                driver.putOpt("CustomerId", 0);
                driver.putOpt("PinType", this.driver.getPinType().getValue());
                driver.putOpt("Pin", this.driver.getPin());
                driver.putOpt("FirstName", this.driver.getFirstName());
                driver.putOpt("MiddleName", this.driver.getMiddleName());
                driver.putOpt("LastName", this.driver.getLastName());
                driver.putOpt("MobilePhone", this.driver.getMobilePhone());
                result.put("Driver", driver);
            }
            // Follows the same rule as the driver, and also adds Address and Email. Example: an
            // injured holder with first name "" produces no Injured key at all.
            if (this.injured != null && !this.injured.getFirstName().equals("")) {
                JSONObject injured = new JSONObject();
                injured.putOpt("CustomerId", 0);
                injured.putOpt("PinType", this.injured.getPinType().getValue());
                injured.putOpt("Pin", this.injured.getPin());
                injured.putOpt("FirstName", this.injured.getFirstName());
                injured.putOpt("MiddleName", this.injured.getMiddleName());
                injured.putOpt("LastName", this.injured.getLastName());
                injured.putOpt("MobilePhone", this.injured.getMobilePhone());
                injured.putOpt("Address", this.injured.getAddress());
                injured.putOpt("Email", this.injured.getEmail());
                result.put("Injured", injured);
            }
            // The Vehicle block appears only once a brand has been chosen. Nested objects such as
            // the model, fuel type and colour are added only when they are non-null.
            if (this.vehicle != null && this.vehicle.getBrand() != null) {
                JSONObject vehicle = new JSONObject();

                vehicle.putOpt("Id", this.vehicle.getId());
                vehicle.putOpt("Plate", this.vehicle.getPlate());
                vehicle.putOpt("VIN", this.vehicle.getVin());
                if (this.vehicleType != null) {
                    vehicle.putOpt("VehicelType", this.vehicleType.toJson());
                }
                if (this.vehicle.getBrand() != null) {
                    vehicle.putOpt("Brand", this.vehicle.getBrand().toJson());
                }
                if (this.vehicle.getModel() != null) {
                    vehicle.putOpt("Model", this.vehicle.getModel().toJson());
                }
                vehicle.putOpt("ManufactureYear", this.vehicle.getManufactureYear());
                vehicle.putOpt("EngineCapacity", this.vehicle.getEngineCapacity());
                if (this.vehicle.getFuelType() != null) {
                    vehicle.putOpt("EngineType", this.vehicle.getFuelType().toJson());
                }
                vehicle.putOpt("EnginePowerHP", this.vehicle.getEnginePowerHp());
                if (this.vehicle.getColor() != null) {
                    vehicle.putOpt("Color", this.vehicle.getColor().toJson());
                }
                result.put("Vehicle", vehicle);

            }

            // documentType and documentDate are dereferenced directly, so both must be set.
            // getEventValidationError rejects a report that lacks either one.
            result.putOpt("DocumentType", this.documentType.getId());
            result.putOpt("DocumentNumber", this.documentNumber);
            result.putOpt("DocumentDate", this.dateTimeFormat.format(this.documentDate.getTime()));

            result.putOpt("Review", this.review);
            // Office mode needs a non-null office. City mode needs a non-null city, and sends
            // reviewAddress alongside it. The final validator checks the same choice.
            if (this.useOfficeRepresentation) {
                result.putOpt("Representation", this.office.getId());
            }
            else {
                result.putOpt("ReviewLocation", this.city.getLocationId());
                result.putOpt("ReviewAddress", this.reviewAddress);
            }

            result.putOpt("DescriptionEvent", this.descriptionEvent);
            result.putOpt("DescriptionDamages", this.descriptionDamages);
            // The property description is sent only when the motor vehicle is not damaged,
            // mirroring the branch taken in the vehicle validators.
            if (!motorDamaged) {
                result.putOpt("DamagedPropertyDescription", this.damagedPropertyDescription);
            }
            result.putOpt("CollateralByOthers", collateralByOthers);
            result.putOpt("CollateralAmount", collateralAmount);
            // The vehicle type picks one damage-point set. Example: with type CAR, only
            // carCrashPoints.getCheckedPositions() is sent. If the type matches none of the four
            // kinds, damagePlaces stays null.
            ArrayList<Integer> damagePlaces = null;
            if (vehicleType.getType() == VehicleTypeEnum.CAR) {
                damagePlaces = this.carCrashPoints.getCheckedPositions();
            } else if (vehicleType.getType() == VehicleTypeEnum.MOTOCYCLE) {
                damagePlaces = this.motorcycleCrashPoints.getCheckedPositions();
            } else if (vehicleType.getType() == VehicleTypeEnum.VAN) {
                damagePlaces = this.vanCrashPoints.getCheckedPositions();
            } else if (vehicleType.getType() == VehicleTypeEnum.OTHER) {
                damagePlaces = this.otherCrashPoints.getCheckedPositions();
            }
            result.putOpt("DamagePlaces", new JSONArray(damagePlaces));
            // insuranceType is dereferenced here without a check. EventType repeats the document
            // type ID, and EventDate repeats the accident time in the same format as Place.Time.
            result.putOpt("InsuranceType", this.insuranceType.getId());
            result.putOpt("EventType", this.documentType.getId());
            result.putOpt("EventDate", this.dateTimeFormat.format(this.accidentTime.getTime()));

            result.putOpt("UPN", this.upn);
            result.putOpt("IBAN", this.iban);
            result.putOpt("AccountHolder", this.accountHolder);
            result.putOpt("Privacy", this.privacyConsent);
            result.putOpt("IsMotorDamaged", this.motorDamaged);

        }
        catch (JSONException e) {
            // The error is only printed, and the method still returns whatever keys were added
            // before the failure.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requires all five policy-step fields. getPolicyValidationError checks only three of them, so
     * it can report no error while this method returns false.
     */
    public boolean isPolicyDataComplete() {
        boolean accidentTimeCompleted = this.accidentTime != null;
        boolean accidentAddressCompleted = this.accidentAddress != null && this.accidentAddress.length() > 0;
        boolean policyNumberCompleted = this.policyNumber != null && this.policyNumber.length() > 0;
        boolean contractNumberCompleted = this.contractNumber != null && this.contractNumber.length() > 0;
        boolean insuranceTypeCompleted = this.insuranceType != null;

        return accidentTimeCompleted &&
                accidentAddressCompleted && contractNumberCompleted && policyNumberCompleted && insuranceTypeCompleted;
    }

    /**
     * Checks the policy number, then the date and time, then the address, and returns the resource
     * ID of the first one missing. The contract number and insurance type are not checked here.
     */
    public int getPolicyValidationError() {
        if (policyNumber == null || policyNumber.length() == 0) {
            return R.string.please_enter_policy_number;
        }
        else if (accidentTime == null) {
            return R.string.please_enter_date_and_time;
        }
        else if (accidentAddress == null || accidentAddress.length() == 0) {
            return R.string.please_enter_accident_place;
        }
        // -1 is the "no error" value shared by every validator here, and getFirstValidationError
        // compares against it.
        return -1;
    }

    /**
     * vehicle is dereferenced on the motor-damage branch, so it must be non-null whenever
     * motorDamaged is true.
     */
    public boolean isVehicleDataComplete() {
        // With no motor damage, a non-empty property description is all this step needs, and the
        // vehicle fields are not looked at.
        if (!isMotorDamaged()) {
            return damagedPropertyDescription != null && damagedPropertyDescription.length() != 0;
        }
        boolean plateCompleted = vehicle.getPlate() != null && vehicle.getPlate().length() > 0;
        boolean vinCompleted = vehicle.getVin() != null && vehicle.getVin().length() > 0;
        boolean brandCompleted = vehicle.getBrand() != null;
        boolean modelCompleted = vehicle.getModel() != null;
        boolean yearManufactureCompleted = vehicle.getManufactureYear() != null && vehicle.getManufactureYear().length() > 0;
        boolean engineCapacityCompleted = vehicle.getEngineCapacity() != null && vehicle.getEngineCapacity().length() > 0;
        boolean enginePowerHPCompleted = vehicle.getEnginePowerHp() != null && vehicle.getEnginePowerHp().length() > 0;
        boolean colorCompleted = vehicle.getColor() != null;

        return plateCompleted && vinCompleted && brandCompleted &&
                modelCompleted && yearManufactureCompleted && engineCapacityCompleted &&
                enginePowerHPCompleted && colorCompleted;
    }

    /**
     * On the motor branch it checks plate, VIN, year, engine capacity, power, colour, brand and
     * model in that order, and reports only the first gap. Example: a missing VIN and a missing
     * colour yield only the VIN message.
     */
    public int getVehicleValidationError() {
        if (!isMotorDamaged()) {
            if (damagedPropertyDescription == null || damagedPropertyDescription.length() == 0) {
                return R.string.please_enter_information_type_damages;
            }
        }
        else {
            if (vehicle.getPlate() == null || vehicle.getPlate().length() == 0) {
                return R.string.please_enter_place_number;
            }
            else if (vehicle.getVin() == null || vehicle.getVin().length() == 0) {
                return R.string.please_enter_vin_number;
            }
            else if (vehicle.getManufactureYear() == null || vehicle.getManufactureYear().length() == 0) {
                return R.string.please_enter_year_manifacturer;
            }
            else if (vehicle.getEngineCapacity() == null || vehicle.getEngineCapacity().length() == 0) {
                return R.string.please_enter_engine_volume;
            }
            else if (vehicle.getEnginePowerHp() == null || vehicle.getEnginePowerHp().length() == 0) {
                return R.string.please_enter_vehicle_power;
            }
            else if (vehicle.getColor() == null) {
                return R.string.please_enter_color;
            }
            else if (vehicle.getBrand() == null) {
                return R.string.please_enter_brand;
            }
            else if (vehicle.getModel() == null) {
                return R.string.please_enter_model;
            }
        }
        return -1;
    }

    /**
     * Requires all three name parts, the address, phone, PIN and email to be non-empty. An injured
     * holder must therefore be complete before this method returns true.
     */
    public boolean isInjuredDataComplete() {
        boolean nameCompleted = injured.getFirstName() != null && injured.getFirstName().length() > 0 &&
                injured.getLastName() != null && injured.getLastName().length() > 0 &&
                injured.getMiddleName() != null && injured.getMiddleName().length() > 0;
        boolean addressCompleted = injured.getAddress() != null && injured.getAddress().length() > 0;
        boolean phoneCompleted = injured.getMobilePhone() != null && injured.getMobilePhone().length() > 0;
        boolean pinCompleted = injured.getPin() != null && injured.getPin().length() > 0;
        boolean emailCompleted = injured.getEmail() != null && injured.getEmail().length() > 0;

        return nameCompleted && addressCompleted && phoneCompleted && pinCompleted && emailCompleted;
    }

    /**
     * Reports the first gap in this order: first name, middle name, last name, address, phone,
     * email, PIN. The middle name is checked second, using the surname message.
     */
    public int getInjuredValidationError() {
        if (injured.getFirstName() == null || injured.getFirstName().length() == 0) {
            return R.string.please_enter_name;
        }
        else if (injured.getMiddleName() == null || injured.getMiddleName().length() == 0) {
            return R.string.please_enter_surname;
        }
        else if (injured.getLastName() == null || injured.getLastName().length() == 0) {
            return R.string.please_enter_last_name;
        }
        else if (injured.getAddress() == null || injured.getAddress().length() == 0) {
            return R.string.please_insert_address;
        }
        else if (injured.getMobilePhone() == null || injured.getMobilePhone().length() == 0) {
            return R.string.please_enter_phone_number;
        }
        else if (injured.getEmail() == null || injured.getEmail().length() == 0) {
            return R.string.please_enter_email;
        }
        else if (injured.getPin() == null || injured.getPin().length() == 0) {
            return R.string.please_enter_pin;
        }
        return -1;
    }

    /**
     * Requires the document type, number and date plus both descriptions. This is the same set
     * that getEventValidationError walks through.
     */
    public boolean isEventDataComplete() {
        boolean documentTypeCompleted = documentType != null;
        boolean documentNumberCompleted = documentNumber != null && documentNumber.length() > 0;
        boolean docseumentDateCompleted = documentDate != null;
        boolean descriptionEventCompleted = descriptionEvent != null && descriptionEvent.length() > 0;
        boolean descriptionDamageCompleted = descriptionDamages != null && descriptionDamages.length() > 0;

        return documentTypeCompleted && documentNumberCompleted && docseumentDateCompleted && descriptionEventCompleted && descriptionDamageCompleted;
    }

    /**
     * Looks only at damagedPropertyDescription. It is not part of the chain in
     * getFirstValidationError.
     */
    public int getEventTypeValidationError() {
        if (damagedPropertyDescription != null && damagedPropertyDescription.length() > 0) {
            return -1;
        }
        return R.string.please_enter_information_about_event_types;
    }

    /**
     * Order of the checks: document type, document number, document date, event description,
     * damages description.
     */
    public int getEventValidationError() {
        if (documentType == null)  {
            return R.string.please_enter_event_registered_with_type;
        }
        else if (documentNumber == null || documentNumber.length() == 0) {
            return R.string.please_enter_number_of_protocol;
        }
        else if (documentDate == null) {
            return R.string.please_enter_date_protocol;
        }
        else if (descriptionEvent == null || descriptionEvent.length() == 0) {
            return R.string.please_enter_description_of_event;
        }
        else if (descriptionDamages == null || descriptionDamages.length() == 0) {
            return R.string.please_enter_description_of_damages;
        }
        return -1;
    }

    /**
     * Needs at least one of the four photo slots filled, a non-empty IBAN and account holder, and
     * the review location for the chosen mode: an office, or a city and a non-empty review address.
     */
    public boolean isFinalStepComplete() {
        // A null or empty path counts as an empty slot.
        boolean one = photoPath1 != null && photoPath1.length() > 0;
        boolean two = photoPath2 != null && photoPath2.length() > 0;
        boolean three = photoPath3 != null && photoPath3.length() > 0;
        boolean four = photoPath4 != null && photoPath4.length() > 0;

        boolean imagesFilled = one || two || three || four;

        boolean ibanCompleted = iban != null && iban.length() > 0;
        // After this step, ibanCompleted is true only when both the IBAN and the account holder
        // are non-empty.
        if (ibanCompleted) {
            ibanCompleted = accountHolder != null && accountHolder.length() > 0;
        }
        // Privacy consent and the collateral amount play no part here, whereas
        // getFinalValidationError checks both.
        if (useOfficeRepresentation) {
            return ibanCompleted &&
                    office != null && imagesFilled;
        }
        else {
            return ibanCompleted &&
                    city != null &&
                    (reviewAddress != null && reviewAddress.length() > 0) &&
                    imagesFilled;
        }
    }

    /**
     * Order of the checks: at least one photo, IBAN, account holder, privacy consent, review
     * location, collateral amount.
     */
    public int getFinalValidationError() {
        boolean one = photoPath1 != null && photoPath1.length() > 0;
        boolean two = photoPath2 != null && photoPath2.length() > 0;
        boolean three = photoPath3 != null && photoPath3.length() > 0;
        boolean four = photoPath4 != null && photoPath4.length() > 0;

        boolean imagesFilled = one || two || three || four;
        if (!imagesFilled) {
            return R.string.please_enter_at_least_one_image;
        } else if (iban == null || iban.length() == 0) {
            return R.string.please_enter_valid_iban;
        }
        else if (accountHolder == null || accountHolder.length() == 0) {
            return R.string.please_enter_account_holder;
        }
        else if (!privacyConsent) {
            return R.string.please_confirm_consent;
        }

        else if (useOfficeRepresentation ? office == null : city == null || reviewAddress == null ||
                reviewAddress.length() == 0) {
            // Reached when the conditional above holds. Because ?: binds more loosely than ||,
            // city mode fails on a null city, a null address or an empty address, while office
            // mode fails only on a null office.
            return R.string.please_enter_review_location;
        }
        else if (collateralByOthers && collateralAmount == 0) {
            // Only an amount of exactly zero fails. Example: collateralByOthers true with 0.0
            // returns this message, while 0.01 passes.
            return R.string.sum_of_indemnity;
        }
        return -1;
    }

    /**
     * Runs the step validators in report order (policy, vehicle, injured, event, final) and
     * returns the first error found. Example: an empty policy number together with no photos
     * reports only the policy-number message.
     */
    public int getFirstValidationError() {

        int error = getPolicyValidationError();
        if (error != -1) {
            return error;
        }
        error = getVehicleValidationError();
        if (error != -1) {
            return error;
        }

        error = getInjuredValidationError();
        if (error != -1) {
            return error;
        }


        error = getEventValidationError();
        if (error != -1) {
            return error;
        }

        error = getFinalValidationError();
        if (error != -1) {
            return error;
        }

        return -1;
    }

    public Place getPlace() {
        return place;
    }

    /**
     * True when this object was rebuilt from a Parcel and not created fresh.
     */
    public boolean isRestored() {
        return restored;
    }

    public boolean isMotorDamaged() {
        return motorDamaged;
    }

    public String getDescriptionDamages() {
        return descriptionDamages;
    }

    public boolean isCollateralByOthers() {
        return collateralByOthers;
    }

    public HolderInfo getInjured() {
        return injured;
    }

    public double getCollateralAmount() {
        return collateralAmount;
    }

    @Override
    public int describeContents() {
        // The Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that the Parcel constructor reads back. Calendars go in
        // as Serializable, and the booleans as single bytes.
        dest.writeSerializable(accidentTime);
        dest.writeString(accidentAddress);

        dest.writeString(policyNumber);
        dest.writeString(contractNumber);
        dest.writeParcelable(insuranceType, flags);
        dest.writeString(insurerName);
        dest.writeString(policyCode);
        dest.writeParcelable(policyBrand, flags);
        dest.writeParcelable(policyModel, flags);
        dest.writeString(policyDescription);
        dest.writeString(policyDetail);
        dest.writeString(policyNote);
        dest.writeParcelable(fuelType, flags);
        dest.writeParcelable(colorData, flags);
        dest.writeParcelable(documentType, flags);
        dest.writeString(documentNumber);
        dest.writeSerializable(documentDate);
        dest.writeString(documentIssuer);

        dest.writeParcelable(driver, flags);
        dest.writeString(driverNote);
        dest.writeString(driverRemark);

        // Each boolean is written as 1 or 0 and read back by comparing with zero.
        dest.writeByte((byte) (policyValid ? 1 : 0));
        dest.writeString(claimNumber);
        dest.writeString(damagedPropertyDescription);
        dest.writeString(policeReport);
        dest.writeString(insuredPhone);
        dest.writeString(witnessName);

        dest.writeSerializable(reviewDate);
        dest.writeParcelable(vehicleType, flags);
        dest.writeParcelable(vehicle, flags);
        dest.writeInt(review);
        dest.writeInt(reviewNumber);
        dest.writeString(reviewAddress);
        dest.writeString(descriptionEvent);
        dest.writeByte((byte) (reviewFlag ? 1 : 0));
        dest.writeString(upn);

        dest.writeParcelable(carCrashPoints, flags);
        dest.writeParcelable(vanCrashPoints, flags);
        dest.writeParcelable(motorcycleCrashPoints, flags);
        dest.writeParcelable(otherCrashPoints, flags);

        dest.writeByte((byte) (privacyConsent ? 1 : 0));

        dest.writeString(photoPath1);
        dest.writeString(photoPath2);
        dest.writeString(photoPath3);
        dest.writeString(photoPath4);

        dest.writeString(iban);
        dest.writeString(accountHolder);
        dest.writeByte((byte) (useOfficeRepresentation ? 1 : 0));
        dest.writeParcelable(mobilePolicy, flags);
        dest.writeParcelable(province, flags);
        dest.writeParcelable(city, flags);
        dest.writeParcelable(office, flags);
        dest.writeParcelable(place, flags);

        dest.writeString(locationNote);
        dest.writeString(descriptionDamages);
        dest.writeByte((byte) (motorDamaged ? 1 : 0));
        dest.writeByte((byte) (collateralByOthers ? 1 : 0));
        dest.writeString(sideInfo);
        dest.writeString(thirdInfo);
        dest.writeString(trailerInfo);
        dest.writeString(emergencyContact);
        // Written as a double, so the exact amount survives the round trip.
        dest.writeDouble(collateralAmount);
        dest.writeString(fullName);
        dest.writeString(insuredAddress);
        dest.writeSerializable(policyValidTill);
        dest.writeParcelable(injured, flags);
    }

    /**
     * The factory Android uses to rebuild the object. Through the Parcel constructor it also makes
     * the rebuilt object the shared instance.
     */
    public static final Parcelable.Creator<ReportAccidentDataManagerGO> CREATOR = new Creator<ReportAccidentDataManagerGO>() {
        @Override
        public ReportAccidentDataManagerGO createFromParcel(Parcel source) {
            return new ReportAccidentDataManagerGO(source);
        }

        @Override
        public ReportAccidentDataManagerGO[] newArray(int size) {
            return new ReportAccidentDataManagerGO[size];
        }
    };

    public String getAccidentAddress() {
        return accidentAddress;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public Calendar getDocumentDate() {
        return documentDate;
    }
    public Calendar getAccidentTime() {
        return accidentTime;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }
    public String getContractNumber() {
        return contractNumber;
    }

    public InsuranceType getInsuranceType() {
        return insuranceType;
    }

    public boolean isUseOfficeRepresentation() {
        return useOfficeRepresentation;
    }

    /**
     * Switches the final-step checks and the toJson output between the office and the city with
     * its review address.
     */
    public void setUseOfficeRepresentation(boolean useOfficeRepresentation) {
        this.useOfficeRepresentation = useOfficeRepresentation;
    }

    public void setProvince(Province province) {
        this.province = province;
    }

    /**
     * Switches both vehicle-step checks between the Vehicle fields and the property description.
     */
    public void setMotorDamaged(boolean motorDamaged) {
        this.motorDamaged = motorDamaged;
    }

    public Province getProvince() {
        return province;
    }

    public String getDamagedPropertyDescription() {
        return damagedPropertyDescription;
    }

    public void setDamagedPropertyDescription(String damagedPropertyDescription) {
        this.damagedPropertyDescription = damagedPropertyDescription;
    }

    public void setAccidentAddress(String accidentAddress) {
        this.accidentAddress = accidentAddress;
    }

    public void setAccidentTime(Calendar accidentTime) {
        this.accidentTime = accidentTime;
    }

    public void setDocumentDate(Calendar documentDate) {
        this.documentDate = documentDate;
    }

    /**
     * Any non-empty string passes the IBAN checks in this class.
     */
    public void setIban(String iban) {
        this.iban = iban;
    }


    public void setPolicyNumber(String number) {
        this.policyNumber = number;
    }

    public void setContractNumber(String number) {
        this.contractNumber = number;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public void setDescriptionEvent(String descriptionEvent) {
        this.descriptionEvent = descriptionEvent;
    }

    public void setDescriptionDamages(String descriptionDamages) {
        this.descriptionDamages = descriptionDamages;
    }

    public void setInsuranceType(InsuranceType insuranceType) {
        this.insuranceType = insuranceType;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public void setUpn(String upn) {
        this.upn = upn;
    }

    public void setPoliceReport(String policeReport) {
        this.policeReport = policeReport;
    }

    public void setInsuredPhone(String insuredPhone) {
        this.insuredPhone = insuredPhone;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setInsuredAddress(String insuredAddress) {
        this.insuredAddress = insuredAddress;
    }

    public void setPolicyValidTill(Calendar policyValidTill) {
        this.policyValidTill = policyValidTill;
    }

    public void setWitnessName(String witnessName) {
        this.witnessName = witnessName;
    }

    public void setReviewDate(Calendar reviewDate) {
        this.reviewDate = reviewDate;
    }

    public void setReviewAddress(String reviewAddress) {
        this.reviewAddress = reviewAddress;
    }

    public String getIban() {
        return iban;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public MotorDocumentType getDocumentType() {
        return documentType;
    }

    /**
     * Setting "" or null empties the slot again for every photo check here.
     */
    public void setPhotoPath1(String photoPath1) {
        this.photoPath1 = photoPath1;
    }

    public String getPhotoPath1() {
        return photoPath1;
    }

    public void setPhotoPath2(String photoPath2) {
        this.photoPath2 = photoPath2;
    }

    public String getPhotoPath2() {
        return photoPath2;
    }

    public void setPhotoPath3(String photoPath3) {
        this.photoPath3 = photoPath3;
    }

    public String getPhotoPath3() {
        return photoPath3;
    }

    public void setPhotoPath4(String photoPath4) {
        this.photoPath4 = photoPath4;
    }

    public String getPhotoPath4() {
        return photoPath4;
    }

    /**
     * Turns each filled slot into an entry for claimId, in slot order, skipping empty ones.
     * Example: with only slots 1 and 3 filled, the list holds two entries, path 1 first and then
     * path 3. An empty list means no photos.
     */
    public ArrayList<CodeLabel> getPhotoImages(int claimId) {
        ArrayList<CodeLabel> result = new ArrayList<>();
        boolean one = photoPath1 != null && photoPath1.length() > 0;
        boolean two = photoPath2 != null && photoPath2.length() > 0;
        boolean three = photoPath3 != null && photoPath3.length() > 0;
        boolean four = photoPath4 != null && photoPath4.length() > 0;
        if (one) {
            result.add(ImageUtils.buildImageInfo(claimId, photoPath1));
        }
        if (two) {
            result.add(ImageUtils.buildImageInfo(claimId, photoPath2));
        }
        if (three) {
            result.add(ImageUtils.buildImageInfo(claimId, photoPath3));
        }
        if (four) {
            result.add(ImageUtils.buildImageInfo(claimId, photoPath4));
        }
        return result;
    }

    public void setPrivacyConsent(boolean privacyConsent) {
        this.privacyConsent = privacyConsent;
    }
    public boolean isPrivacyConsent() {
        return privacyConsent;
    }


    /**
     * Clears the claim for a new report by assigning fresh objects, not by clearing the old ones.
     * Anything a caller got earlier from getVehicle(), getCarCrashPoints() and the like keeps the
     * old data. driver, driverNote, locationNote, review, reviewNumber, reviewFlag and restored
     * are left as they were.
     */
    public void reset() {
        accidentTime = null;
        accidentAddress = "";
        policyNumber = "";
        contractNumber = "";
        insuranceType = null;
        insurerName = "";
        policyCode = "";
        policyBrand = null;
        policyModel = null;
        policyDescription = "";
        policyDetail = "";
        policyNote = "";
        fuelType = null;
        colorData = null;
        documentType = null;
        documentNumber = "";
        documentDate = null;
        documentIssuer = "";
        driverRemark = "";
        policyValid = false;
        claimNumber = "";
        damagedPropertyDescription = "";
        policeReport = "";

        insuredPhone = "";
        fullName = "";
        insuredAddress = "";
        policyValidTill = null;
        witnessName = "";

        reviewDate = null;
        // Fresh helper objects replace the old ones here, so whatever type and marks were set
        // before are gone from this instance.
        vehicleType = new VehicleType();

        carCrashPoints = new CarCrashPoints();
        vanCrashPoints = new VanCrashPoints();
        motorcycleCrashPoints = new MotorcycleCrashPoints();
        otherCrashPoints = new OtherCrashPoints();

        privacyConsent = false;
        iban = "";
        accountHolder = "";
        useOfficeRepresentation = true;
        photoPath1 = "";
        photoPath2 = "";
        photoPath3 = "";
        photoPath4 = "";
        mobilePolicy = null;

        city = null;
        office = null;
        province = null;
        collateralByOthers = false;
        place = new Place();
        sideInfo = "";
        trailerInfo = "";
        thirdInfo = "";
        emergencyContact = "";

        collateralAmount = 0d;
        motorDamaged = true;
        vehicle = new Vehicle();
        // injured is built with the no-argument HolderInfo constructor, while driver keeps the
        // HolderInfo(null, true) object made in the constructor.
        injured = new HolderInfo();
        // The constructor never assigns these four fields itself, so it is this call that makes
        // them "" instead of null on a new instance.
        reviewAddress = "";
        descriptionEvent = "";
        descriptionDamages = "";
        upn = "";
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    /**
     * The type chosen here decides which crash-point set toJson sends.
     */
    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setMobilePolicy(MobilePolicy mobilePolicy) {
        this.mobilePolicy = mobilePolicy;
    }

    public CarCrashPoints getCarCrashPoints() {
        return carCrashPoints;
    }

    public void setCarCrashPoints(CarCrashPoints carCrashPoints) {
        this.carCrashPoints = carCrashPoints;
    }

    public VanCrashPoints getVanCrashPoints() {
        return vanCrashPoints;
    }

    public void setVanCrashPoints(VanCrashPoints vanCrashPoints) {
        this.vanCrashPoints = vanCrashPoints;
    }

    public MotorcycleCrashPoints getMotorcycleCrashPoints() {
        return motorcycleCrashPoints;
    }

    public void setMotorcycleCrashPoints(MotorcycleCrashPoints motorcycleCrashPoints) {
        this.motorcycleCrashPoints = motorcycleCrashPoints;
    }

    public OtherCrashPoints getOtherCrashPoints() {
        return otherCrashPoints;
    }

    public void setOtherCrashPoints(OtherCrashPoints otherCrashPoints) {
        this.otherCrashPoints = otherCrashPoints;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * While motorDamaged is true, the vehicle checks dereference this object, so it must not be
     * null then.
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public String getReviewAddress() {
        return reviewAddress;
    }

    public String getDescriptionEvent() {
        return descriptionEvent;
    }

    public City getCity() {
        return city;
    }

    public Office getOffice() {
        return office;
    }

    /**
     * Only read when collateralByOthers is true.
     */
    public void setCollateralAmount(double collateralAmount) {
        this.collateralAmount = collateralAmount;
    }

    public void setPolicyValid(boolean policyValid) {
        this.policyValid = policyValid;
    }

    public boolean isPolicyValid() {
        return policyValid;
    }

    public void setCollateralByOthers(boolean collateralByOthers) {
        this.collateralByOthers = collateralByOthers;
    }

}
