/*
 * Holds the answers a user gives while reporting a vehicle accident in one shared, lazily created
 * instance, checks them section by section, and builds the JSON request body from them. Screens
 * fill the fields through setters on the object from getInstance. getPolicyError, validateVehicle,
 * getInsuredError, getEventError and getReviewError each return the string resource id for the
 * first missing value in their section, or -1, and validateAll runs them in that order. The
 * boolean completeness methods test field sets that only partly match the error methods. toJson
 * reads the same fields and expects the required selections to be present. The whole state is
 * written to and read from a Parcel in one fixed field order, and rebuilding from a Parcel makes
 * the result the shared instance.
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

public class ReportAccidentDataManager implements Parcelable {
    
    /**
     * The shared report. It is filled lazily by getInstance, replaced by setInstance, and also
     * overwritten by the Parcel constructor, so whichever of these ran last decides what
     * getInstance returns.
     */
    private static ReportAccidentDataManager instance;
    /**
     * Used for every date in toJson (Place.Time, DocumentDate, EventDate). The pattern has no zone
     * part, so times are written in the formatter's default zone. It is not written to the Parcel;
     * the field initializer rebuilds it in both constructors.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Stays null until a date is chosen. getPolicyError rejects null, and toJson formats it twice
     * without a null check, so it must be set before toJson.
     */
    private Calendar eventDate = null;
    private String address = "";
    private String policyNumber = "";
    private String contractNumber = "";
    /**
     * Only hasMandatoryFields requires this. validateAll does not, but toJson calls getId on it
     * unconditionally.
     */
    private InsuranceType insuranceType = null;
    private String plate = "";
    private String vin = "";
    private PolicyBrand policyBrand = null;
    private PolicyModel policyModel = null;
    private String manufactureYear = "";
    private String engineCapacity = "";
    private String enginePower = "";
    private FuelType fuelType = null;
    private ColorData color = null;
    
    private CascoEventType eventType = null;
    /**
     * The id of the selected document type changes the rules. With id 4, getEventError does not
     * ask for a document number, and isEventComplete also treats the number and the date as given.
     */
    private MotorDocumentType documentType = null;
    private String documentNumber = "";
    private Calendar documentDate = null;
    private String driverName = "";

    public HolderInfo getHolder() {
        return holder;
    }

    /**
     * Created by the field initializer and never replaced by reset, so the driver's identity
     * carries over when the rest of the report is cleared. getEventError calls equals directly on
     * its first and last names, so neither may be null.
     */
    private HolderInfo holder = new HolderInfo(null, true);
    private String accidentNote = "";

    public String getWitnessInfo() {
        return witnessInfo;
    }
    
    private String witnessInfo = "";
    
    /**
     * When true, both getEventError and isEventComplete require foreignerNumber, and
     * isEventComplete stops requiring witnessInfo.
     */
    private boolean foreigner = false;
    private String foreignerNumber = "";
    
    private String damageDescription = "";
    
    // About the insured person
    private String fullName = "";

    public String getInsuredAddress() {
        return insuredAddress;
    }

    private String insuredAddress = "";
    private String phoneNumber = "";

    private Calendar policyValidTill = null;
    public VehicleType getVehicleType() {
        return vehicleType;
    }

    /**
     * The value of getType on this object decides which of the four crash point sets toJson sends
     * as DamagePlaces.
     */
    private VehicleType vehicleType = new VehicleType(null);
    public CarCrashPoints getCarCrashPoints() {
        return carCrashPoints;
    }
    
    /**
     * Each vehicle type keeps its own set of checked positions, and all four are parceled.
     * Switching vehicle type therefore keeps the checks made under the previous type, although
     * they are not sent.
     */
    private CarCrashPoints carCrashPoints = new CarCrashPoints();
    
    public VanCrashPoints getVanCrashPoints() {
        return vanCrashPoints;
    }
    
    private VanCrashPoints vanCrashPoints = new VanCrashPoints();
    
    public MotorcycleCrashPoints getMotorcycleCrashPoints() {
        return motorcycleCrashPoints;
    }
    
    private MotorcycleCrashPoints motorcycleCrashPoints = new MotorcycleCrashPoints();
    
    public OtherCrashPoints getOtherCrashPoints() {
        return otherCrashPoints;
    }
    
    private OtherCrashPoints otherCrashPoints = new OtherCrashPoints();
    
    /**
     * getReviewError fails until this is true. isReviewComplete does not look at it. It is sent as
     * Privacy.
     */
    private boolean privacyAccepted = false;
    
    private boolean coInsurance = false;
    
    
    /**
     * Null means toJson writes no Vehicle object at all. Only its id is read from it; plate, VIN
     * and the other vehicle fields come from this report's own fields.
     */
    private Vehicle vehicle;

    /**
     * Plain ints that start at 0 and are not cleared by reset. review is sent as Review; both are
     * parceled.
     */
    private int review;
    private int extraCount;

    public String getReviewAddress() {
        return reviewAddress;
    }

    /**
     * Has no initializer, so it becomes "" only through reset. It is checked and sent only when
     * useRepresentation is false.
     */
    private String reviewAddress;
    private boolean collateralByOthers;

    public String getDescriptionEvent() {
        return descriptionEvent;
    }

    private String descriptionEvent;
    private boolean extraFlag;
    private String upn;
    
    
    public MotorDocumentType getDocumentType() {
        return documentType;
    }
    
    private String iban = "";
    private String accountHolder = "";

    /**
     * Selects how the review location is given. When true, an office is required and its id is
     * sent as Representation. When false, a city and a non-empty reviewAddress are required and
     * sent as ReviewLocation and ReviewAddress. This choice is the same in getReviewError,
     * isReviewComplete and toJson.
     */
    private boolean useRepresentation = true;

    // Images
    private String firstImagePath = "";
    private String secondImagePath = "";
    private String thirdImagePath = "";
    private String fourthImagePath = "";
    
    private MobilePolicy mobilePolicy = null;

    /**
     * City and office feed the review location in toJson. The province is only stored and parceled
     * here.
     */
    private Province province = null;
    private City city = null;
    private Office office = null;

    public Place getPlace() {
        return place;
    }

    /**
     * Supplies Latitude and Longitude to toJson. reset gives it a fresh Place rather than null, so
     * toJson's null check matters only after a Parcel restored a null place.
     */
    private Place place = new Place();

    public boolean getRestoredFromParcel() {
        return restoredFromParcel;
    }

    /**
     * Starts false for instances built through getInstance, and the Parcel constructor sets it to
     * true as its last step. Callers can use it to tell a restored report from a fresh one.
     */
    private boolean restoredFromParcel = false;
    
    public City getCity() {
        return city;
    }
    
    public Office getOffice() {
        return office;
    }
    
    public Province getProvince() {
        return province;
    }
    
    /**
     * Builds the request body from the current fields. eventDate, documentType, documentDate,
     * insuranceType and eventType must be non-null, and so must office or city depending on
     * useRepresentation. These are dereferenced directly, and the resulting NullPointerException
     * is not caught by the JSONException handler. A -1 from validateAll guarantees all of them
     * except insuranceType.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        
        try {
            JSONObject jsonPlace = new JSONObject();
            jsonPlace.putOpt("Address", this.address);
            // Place.Time and the top-level EventDate are formatted from the same eventDate, so
            // both carry the same value.
            jsonPlace.putOpt("Time", this.dateFormat.format(this.eventDate.getTime()));

            if (place != null) {
                jsonPlace.putOpt("Latitude", this.place.getLatitude());
                jsonPlace.putOpt("Longitude", this.place.getLongitude());
            }

            data.put("Place", jsonPlace);
            // The holder is null only after a Parcel restored it as null. CustomerId is always
            // sent as 0, and the phone comes from this report's phoneNumber, not from the holder.
            if (this.holder != null) {
                JSONObject driver = new JSONObject();
                driver.putOpt("CustomerId", 0);
                driver.putOpt("PinType", this.holder.getPinType());
                driver.putOpt("Pin", this.holder.getPin());
                driver.putOpt("FirstName", this.holder.getFirstName());
                driver.putOpt("MiddleName", this.holder.getMiddleName());
                driver.putOpt("LastName", this.holder.getLastName());
                driver.putOpt("MobilePhone", this.phoneNumber);
                
                data.put("Driver", driver);
            }
            // Once a vehicle is set, brand, model and color must be set too, since each is
            // converted with toJson without a null check; a missing fuel type is left out. Id
            // comes from the vehicle object and every other field from this report.
            if (this.vehicle != null) {
                JSONObject vehicle = new JSONObject();
                vehicle.putOpt("Id", this.vehicle.getId());
                vehicle.putOpt("Plate", this.plate);
                vehicle.putOpt("VIN", this.vin);
                vehicle.putOpt("VehicelType", this.vehicleType.toJson());
                vehicle.putOpt("Brand", this.policyBrand.toJson());
                vehicle.putOpt("Model", this.policyModel.toJson());
                vehicle.putOpt("ManufactureYear", this.manufactureYear);
                vehicle.putOpt("EngineCapacity", this.engineCapacity);
                vehicle.putOpt("EngineType", this.fuelType != null ? this.fuelType.toJson() : null);
                vehicle.putOpt("EnginePowerHP", this.enginePower);
                vehicle.putOpt("Color", this.color.toJson());
                data.put("Vehicle", vehicle);
            }
            // DocumentDate is formatted even when the document type has id 4. getEventError still
            // requires documentDate for that type, so the date has to be present.
            data.putOpt("DocumentType", this.documentType.getId());
            data.putOpt("DocumentNumber", this.documentNumber);
            data.putOpt("DocumentDate", this.dateFormat.format(this.documentDate.getTime()));
            data.putOpt("Review", this.review);
            
            if (this.useRepresentation) {
                // Only one of the two location forms is sent. The other form's fields are left out
                // even if they are set, for example a city picked before switching back to an
                // office.
                data.putOpt("Representation", this.office.getId());
            } else {
                data.putOpt("ReviewLocation", this.city.getLocationId());
                data.putOpt("ReviewAddress", this.reviewAddress);
            }
            
            data.putOpt("CollateralByOthers", this.collateralByOthers);
            data.putOpt("DescriptionEvent", this.descriptionEvent);
            data.putOpt("DescriptionDamages", this.damageDescription);
            // Only the crash points of the selected vehicle type are sent, and the checked ids in
            // the other three sets are ignored. damagePlaces stays null when the type matches none
            // of the four.
            ArrayList<Integer> damagePlaces = null;
            // Worked case: a CAR type with positions 3 and 7 checked in carCrashPoints sends those
            // two ids as DamagePlaces, whatever the van, motorcycle and other sets hold.
            VehicleTypeEnum vehicleType = this.vehicleType.getType();
            if (vehicleType == VehicleTypeEnum.CAR) {
                damagePlaces = this.carCrashPoints.getCheckedPositions();
            } else if (vehicleType == VehicleTypeEnum.MOTOCYCLE) {
                damagePlaces = this.motorcycleCrashPoints.getCheckedPositions();
            } else if (vehicleType == VehicleTypeEnum.VAN) {
                damagePlaces = this.vanCrashPoints.getCheckedPositions();
            } else if (vehicleType == VehicleTypeEnum.OTHER) {
                damagePlaces = this.otherCrashPoints.getCheckedPositions();
            }
            data.putOpt("DamagePlaces", new JSONArray(damagePlaces));
            data.putOpt("CoInsurance", this.coInsurance);
            data.putOpt("InsuranceType", this.insuranceType.getId());
            data.putOpt("EventType", this.eventType.getId());
            data.putOpt("EventDate", this.dateFormat.format(this.eventDate.getTime()));
            // putOpt skips null values. A null upn, which only a Parcel can give since reset sets
            // "", leaves the UPN key out, while "" is sent as an empty string.
            data.putOpt("UPN", this.upn);
            data.putOpt("IBAN", this.iban);
            data.putOpt("AccountHolder", this.accountHolder);
            data.putOpt("Privacy", this.privacyAccepted);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getEnginePower() {
        return enginePower;
    }

    public FuelType getFuelType() {
        return fuelType;
    }

    public ColorData getColor() {
        return color;
    }

    public String getIban() {
        return iban;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public boolean getUseRepresentation() {
        return useRepresentation;
    }

    public void setUseRepresentation(boolean useRepresentation) {
        this.useRepresentation = useRepresentation;
    }

    public void setEventDate(Calendar eventDate) {
        this.eventDate = eventDate;
    }


    public void setVin(String vin) {
        this.vin = vin;
    }


    /**
     * Returns the report to its blank state: strings become "", selected objects become null, and
     * the vehicle type, crash point sets and place become new objects. holder, accidentNote,
     * review, extraCount, collateralByOthers and extraFlag are not touched, so they keep their
     * values across a reset.
     */
    public void reset() {
        this.eventDate = null;
        this.address = "";
        this.policyNumber = "";
        this.contractNumber = "";
        this.insuranceType = null;
        this.plate = "";
        this.vin = "";
        this.policyBrand = null;
        this.policyModel = null;
        this.manufactureYear = "";
        this.engineCapacity = "";
        this.enginePower = "";
        this.fuelType = null;
        this.color = null;
        this.eventType = null;
        this.documentType = null;
        this.documentNumber = "";
        this.documentDate = null;
        this.driverName = "";
        this.witnessInfo = "";
        this.foreigner = false;
        this.foreignerNumber = "";
        this.damageDescription = "";

        this.fullName = "";
        this.insuredAddress = "";
        this.phoneNumber = "";
        
        this.policyValidTill = null;
        // Fresh objects rather than cleared ones. Crash point sets and a vehicle type obtained
        // earlier through the getters keep their old contents and no longer belong to the report.
        this.vehicleType = new VehicleType(null);
        this.carCrashPoints = new CarCrashPoints();
        this.vanCrashPoints = new VanCrashPoints();
        this.motorcycleCrashPoints = new MotorcycleCrashPoints();
        this.otherCrashPoints = new OtherCrashPoints();

        this.privacyAccepted = false;
        this.coInsurance = false;
        this.iban = "";
        this.accountHolder = "";
        this.useRepresentation = true;
        this.firstImagePath = "";
        this.secondImagePath = "";
        this.thirdImagePath = "";
        this.fourthImagePath = "";

        this.mobilePolicy = null;
        this.city = null;
        this.office = null;
        this.province = null;
        // A fresh Place, not null, so toJson always writes coordinates after a reset.
        this.place = new Place();
        this.vehicle = null;
        // These three fields have no initializers. This is where an instance from getInstance gets
        // "" instead of null.
        this.reviewAddress = "";
        this.descriptionEvent = "";
        this.upn = "";
    }

    /**
     * Reached only through getInstance. Field initializers run first, then reset fills the
     * defaults, so holder, review, extraCount, collateralByOthers and extraFlag keep their
     * initializer or default values.
     */
    private ReportAccidentDataManager() {
        reset();
    }

    /**
     * Lazy creation: the first call builds a blank report and later calls return the same object
     * until setInstance or a Parcel restore replaces it.
     */
    public static ReportAccidentDataManager getInstance() {
        if (instance == null) {
            instance = new ReportAccidentDataManager();
        }

        return instance;
    }

    /**
     * Replaces the shared report, for example with one rebuilt from a Parcel. Passing null makes
     * the next getInstance build a new blank report.
     */
    public static void setInstance(ReportAccidentDataManager instance) {
        ReportAccidentDataManager.instance = instance;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    
    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }
    
    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }
    
    public void setInsuranceType(InsuranceType insuranceType) {
        this.insuranceType = insuranceType;
    }
    
    public void setPlate(String plate) {
        this.plate = plate;
    }
    
    public void setPolicyBrand(PolicyBrand policyBrand) {
        this.policyBrand = policyBrand;
    }
    
    public void setPolicyModel(PolicyModel policyModel) {
        this.policyModel = policyModel;
    }
    
    public void setManufactureYear(String manufactureYear) {
        this.manufactureYear = manufactureYear;
    }
    
    public void setEngineCapacity(String engineCapacity) {
        this.engineCapacity = engineCapacity;
    }
    
    public void setEnginePower(String enginePower) {
        this.enginePower = enginePower;
    }
    
    public void setFuelType(FuelType fuelType) {
        this.fuelType = fuelType;
    }
    
    public void setColor(ColorData color) {
        this.color = color;
    }
    
    public void setEventType(CascoEventType eventType) {
        this.eventType = eventType;
    }
    
    public void setDocumentType(MotorDocumentType documentType) {
        this.documentType = documentType;
    }
    
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    
    public void setWitnessInfo(String witnessInfo) {
        this.witnessInfo = witnessInfo;
    }
    
    public void setForeigner(boolean foreigner) {
        this.foreigner = foreigner;
    }
    
    public void setDamageDescription(String damageDescription) {
        this.damageDescription = damageDescription;
    }
    
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    
    public void setInsuredAddress(String insuredAddress) {
        this.insuredAddress = insuredAddress;
    }
    
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    
    public void setPolicyValidTill(Calendar policyValidTill) {
        this.policyValidTill = policyValidTill;
    }
    
    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }
    
    public void setCarCrashPoints(CarCrashPoints carCrashPoints) {
        this.carCrashPoints = carCrashPoints;
    }
    
    public void setVanCrashPoints(VanCrashPoints vanCrashPoints) {
        this.vanCrashPoints = vanCrashPoints;
    }
    
    public void setMotorcycleCrashPoints(MotorcycleCrashPoints motorcycleCrashPoints) {
        this.motorcycleCrashPoints = motorcycleCrashPoints;
    }
    
    public void setOtherCrashPoints(OtherCrashPoints otherCrashPoints) {
        this.otherCrashPoints = otherCrashPoints;
    }
    
    public void setPrivacyAccepted(boolean privacyAccepted) {
        this.privacyAccepted = privacyAccepted;
    }
    
    public void setCoInsurance(boolean coInsurance) {
        this.coInsurance = coInsurance;
    }
    
    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
    
    public void setSecondImagePath(String secondImagePath) {
        this.secondImagePath = secondImagePath;
    }
    
    public void setThirdImagePath(String thirdImagePath) {
        this.thirdImagePath = thirdImagePath;
    }
    
    public void setFourthImagePath(String fourthImagePath) {
        this.fourthImagePath = fourthImagePath;
    }
    
    public void setMobilePolicy(MobilePolicy mobilePolicy) {
        this.mobilePolicy = mobilePolicy;
    }
    
    public void setProvince(Province province) {
        this.province = province;
    }
    
    public void setCity(City city) {
        this.city = city;
    }
    
    public void setOffice(Office office) {
        this.office = office;
    }
    
    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
        
    }
    
    public void setDocumentDate(Calendar documentDate) {
        this.documentDate = documentDate;
    }
    
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
    
    public void setReview(int review) {
        this.review = review;
    }
    
    public boolean getCoInsurance() {
        return this.coInsurance;
    }
    
    public boolean getForeigner() {
        return this.foreigner;
    }
    
    public boolean getPrivacyAccepted() {
        return this.privacyAccepted;
    }

    public void setForeignerNumber(String foreignerNumber) {
        this.foreignerNumber = foreignerNumber;
    }

    /**
     * Checks in a fixed order and returns the resource id of the first missing value, or -1.
     * Example: with plate "A1", an empty vin and a null color, the result is
     * please_enter_vin_number, because the color check is never reached.
     */
    public int validateVehicle() {
        if (plate == null || plate.length() == 0) {
            return R.string.please_enter_place_number;
        }

        if (vin == null || vin.length() == 0) {
            return R.string.please_enter_vin_number;
        }

        if (manufactureYear == null || manufactureYear.length() == 0) {
            return R.string.please_enter_year_manifacturer;
        }

        if (engineCapacity == null || engineCapacity.length() == 0) {
            return R.string.please_enter_engine_volume;
        }

        if (enginePower == null || enginePower.length() == 0) {
            return R.string.please_enter_vehicle_power;
        }

        if (color == null) {
            return R.string.please_enter_color;
        }

        if (policyBrand == null) {
            return R.string.please_enter_brand;
        }

        if (policyModel == null) {
            return R.string.please_enter_model;
        }

        return -1;
    }

    /**
     * @return true if all necessary information is specified
     */
    public boolean isVehicleDataComplete() {
        boolean plateNotEmpty = false;
        boolean vinNotEmpty = false;
        boolean policyBrandSpecified = false;
        boolean policyModelSpecified = false;
        boolean manufactureYearNotEmpty = false;
        boolean engineCapacityNotEmpty = false;
        boolean enginePowerNotEmpty = false;
        boolean colorSpecified = false;
        
        if (plate != null && plate.length() > 0) {
            plateNotEmpty = true;
        }
        
        if (vin != null && vin.length() > 0) {
            vinNotEmpty = true;
        }
        
        if (policyBrand != null) {
            policyBrandSpecified = true;
        }
        
        if (policyModel != null) {
            policyModelSpecified = true;
        }
        
        if (manufactureYear != null && manufactureYear.length() > 0) {
            manufactureYearNotEmpty = true;
        }
        
        if (engineCapacity != null && engineCapacity.length() > 0) {
            engineCapacityNotEmpty = true;
        }
        
        if (enginePower != null && enginePower.length() > 0) {
            enginePowerNotEmpty = true;
        }
        
        if (color != null) {
            colorSpecified = true;
        }
        
        // These are the same eight fields with the same null and empty tests as in
        // validateVehicle, so this is true exactly when validateVehicle returns -1.
        return (plateNotEmpty &&
                vinNotEmpty &&
                policyBrandSpecified &&
                policyModelSpecified &&
                manufactureYearNotEmpty &&
                engineCapacityNotEmpty &&
                enginePowerNotEmpty &&
                colorSpecified);
    }

    /**
     * 
     * @return non-negative int if there is an error message to show
     */
    public int getPolicyError() {
        // Only policy number, event date and address are checked, in that order. Contract number
        // and insurance type, which hasMandatoryFields requires, are not checked here.
        if (policyNumber == null || policyNumber.length() == 0) {
            return R.string.please_enter_policy_number;
        }

        if (eventDate == null) {
            return R.string.please_enter_date_and_time;
        }

        if (address == null || address.length() == 0) {
            return R.string.please_enter_accident_place;
        }
        
        return -1;
    }

    /**
     * @return true if all necessary information is specified
     */
    public boolean hasMandatoryFields() {
        boolean eventDateSpecified = false;
        boolean validAddress = false;
        boolean policyNumberSpecified = false;
        boolean contreactNumberSpecified = false;
        boolean insuranceTypeSpecified = false;
        
        if (eventDate != null) {
            eventDateSpecified = true;
        }
        
        if (address != null && address.length() > 0) {
            validAddress = true;
        }
        
        if (policyNumber != null && policyNumber.length() > 0) {
            policyNumberSpecified = true;
        }
        
        if (contractNumber != null && contractNumber.length() > 0) {
            contreactNumberSpecified = true;
        }
        
        if (insuranceType != null) {
            insuranceTypeSpecified = true;
        }
        
        // Requires everything getPolicyError checks plus contractNumber and insuranceType. It can
        // therefore be false while getPolicyError returns -1.
        return (eventDateSpecified &&
                validAddress &&
                contreactNumberSpecified &&
                policyNumberSpecified &&
                insuranceTypeSpecified);
    }
    
    /**
     * 
     * @return non-negative int if there is an error message to show
     */
    public int getInsuredError() {
        // Checks the same three fields as isInsuredComplete, so -1 here matches true there.
        if (fullName == null || fullName.length() == 0) {
            return R.string.please_enter_full_name;
        }
        
        if (insuredAddress == null || insuredAddress.length() == 0) {
            return R.string.please_insert_address;
        }
        
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return R.string.please_enter_phone_number;
        }
        
        return -1;
    }
    
    /**
     * @return true if all necessary information is specified
     */
    public boolean isInsuredComplete() {
        boolean fullNameNotEmpty = false;
        boolean insuredAddressNotEmpty = false;
        boolean phoneNumberNotEmpty = false;
        
        if (fullName != null && fullName.length() > 0) {
            fullNameNotEmpty = true;
        }
        
        if (insuredAddress != null && insuredAddress.length() > 0) {
            insuredAddressNotEmpty = true;
        }
        
        if (phoneNumber != null && phoneNumber.length() > 0) {
            phoneNumberNotEmpty = true;
        }
        
        return (fullNameNotEmpty &&
                insuredAddressNotEmpty &&
                phoneNumberNotEmpty);
    }
    
    /**
     * 
     * @return non-negative int if there is an error message to show
     */
    public int getEventError() {
        // Returns the first failing check in this order: event type, document type, document
        // number, document date, holder first name, holder last name, driverName, foreigner
        // number, event description, damage description.
        if (eventType == null) {
            return R.string.please_enter_accident_type;
        }
        
        if (documentType == null) {
            return R.string.please_enter_event_type;
        }
        
        // Worked case: a document type with id 4 and an empty documentNumber skips this check and
        // moves on to the date. Any other id with an empty number stops here.
        if ((documentType != null && documentType.getId() != 4) &&
                (documentNumber == null || documentNumber.length() == 0)) {
            return R.string.please_enter_number_of_protocol;
        }
        
        if (documentDate == null) {
            return R.string.please_enter_date_protocol;
        }
        
        // The holder names are compared with "" exactly, so a name made only of spaces passes. The
        // first-name check returns the same resource id as the driverName check below.
        if (holder.getFirstName().equals("")) {
            return R.string.please_enter_driver_name;
        }
        
        if (holder.getLastName().equals("")) {
            return R.string.please_enter_last_name;
        }
        
        // Unlike the other text checks, this one trims. A driverName of "  " fails here but counts
        // as filled in isEventComplete.
        if (driverName == null ||
                driverName.trim().length() == 0) {
            return R.string.please_enter_driver_name;
        }
        
        if (foreigner &&
                (foreignerNumber == null || foreignerNumber.length() == 0)) {
            return R.string.please_enter_foreigner_number;
        }
        
        if (descriptionEvent == null || descriptionEvent.length() == 0) {
            return R.string.please_enter_detailed_description;
        }
        
        if (damageDescription == null || damageDescription.length() == 0) {
            return R.string.please_enter_description_damage;
        }
        
        return -1;
    }
    
    /**
     * @return true if all necessary information is specified
     */
    public boolean isEventComplete() {
        // Differs from getEventError in several ways. It requires witnessInfo for non-foreign
        // drivers, does not look at the holder names, and with document type id 4 accepts a
        // missing documentDate. The two methods can therefore disagree about the same report.
        boolean eventTypeSpecified = false;
        boolean documentTypeSpecified = false;
        boolean documentNumberNotEmpty = false;
        boolean documentDateSpecified = false;
        boolean driverNameNotEmpty = false;
        boolean witnessNameNotEmpty = false;
        boolean foreignerNumberNotEmpty = false;
        boolean damageDescriptionNotEmpty = false;
        boolean descriptionEventNotEmpty = false;
        
        if (eventType != null) {
            eventTypeSpecified = true;
        }
        
        if (documentType != null) {
            documentTypeSpecified = true;
        }
        
        if (documentType != null) {
            // Id 4 marks both the number and the date as given, so documentDate may stay null for
            // that type here.
            if (documentType.getId() == 4) {
                documentNumberNotEmpty = true;
                documentDateSpecified = true;
            } else if (documentNumber != null && documentNumber.length() > 0) {
                documentNumberNotEmpty = true;
            }
        }
        
        if (documentDate != null) {
            documentDateSpecified = true;
        }
        
        if (driverName != null && driverName.length() > 0) {
            driverNameNotEmpty = true;
        }
        
        if (witnessInfo != null && witnessInfo.length() > 0) {
            witnessNameNotEmpty = true;
        }
        
        if (foreigner) {
            if (foreignerNumber != null && foreignerNumber.length() > 0) {
                foreignerNumberNotEmpty = true;
            }
            // witness info is not required for a foreign driver
            witnessNameNotEmpty = true;
        } else {
            // For a driver who is not foreign, the foreigner number counts as given, so only a
            // foreign driver can fail this part.
            foreignerNumberNotEmpty = true;
        }
        
        if (damageDescription != null && damageDescription.length() > 0) {
            damageDescriptionNotEmpty = true;
        }
        
        if (descriptionEvent != null && descriptionEvent.length() > 0) {
            descriptionEventNotEmpty = true;
        }
        
        return (eventTypeSpecified &&
                documentTypeSpecified &&
                documentNumberNotEmpty &&
                documentDateSpecified &&
                driverNameNotEmpty &&
                witnessNameNotEmpty &&
                foreignerNumberNotEmpty &&
                damageDescriptionNotEmpty &&
                descriptionEventNotEmpty);
    }
    
    /**
     * 
     * @return non-negative int if there is an error message to show
     */
    public int getReviewError() {
        // Returns the first failure in this order: no image at all, empty IBAN, empty account
        // holder, consent not accepted, incomplete review location. Only then does it return -1.
        boolean firstImageSpecified = false;
        boolean secondImageSpecified = false;
        boolean thirdImageSpecified = false;
        boolean fourthImageSpecified = false;

        if (firstImagePath != null && firstImagePath.length() > 0) {
            firstImageSpecified = true;
        }

        if (secondImagePath != null && secondImagePath.length() > 0) {
            secondImageSpecified = true;
        }

        if (thirdImagePath != null && thirdImagePath.length() > 0) {
            thirdImageSpecified = true;
        }

        if (fourthImagePath != null && fourthImagePath.length() > 0) {
            fourthImageSpecified = true;
        }
        
        // Any single filled slot is enough. For example, only thirdImagePath set passes, and all
        // four empty or null returns please_enter_at_least_one_image.
        if (!firstImageSpecified &&
                !secondImageSpecified &&
                !thirdImageSpecified &&
                !fourthImageSpecified) {
            return R.string.please_enter_at_least_one_image;
        }
        
        if (this.iban == null || this.iban.length() == 0) {
            return R.string.please_enter_valid_iban;
        }

        if (this.accountHolder == null || this.accountHolder.length() == 0) {
            return R.string.please_enter_account_holder;
        }

        if (!privacyAccepted) {
            return R.string.please_confirm_consent;
        }

        boolean reviewLocationCorrect = false;
        if (this.useRepresentation) {
            if (this.office != null) {
                reviewLocationCorrect = true;
            }
        } else {
            if (this.city != null &&
                    this.reviewAddress != null &&
                    this.reviewAddress.length() > 0) {
                reviewLocationCorrect = true;
            }
        }
        
        if (!reviewLocationCorrect) {
            return R.string.please_enter_review_location;
        }
        
        return -1;
    }
    
    /**
     * @return true if all necessary information is specified
     */
    public boolean isReviewComplete() {
        // Unlike getReviewError, this does not check privacyAccepted, so it can be true while
        // validation still fails on consent.
        boolean ibanNotEmpty = false;
        boolean accountHolderNotEmpty = false;
        boolean reviewLocationSpecified = false;
        boolean firstImageSpecified = false;
        boolean secondImageSpecified = false;
        boolean thirdImageSpecified = false;
        boolean fourthImageSpecified = false;
        boolean imageSpecified = false;

        if (firstImagePath != null && firstImagePath.length() > 0) {
            firstImageSpecified = true;
        }

        if (secondImagePath != null && secondImagePath.length() > 0) {
            secondImageSpecified = true;
        }

        if (thirdImagePath != null && thirdImagePath.length() > 0) {
            thirdImageSpecified = true;
        }

        if (fourthImagePath != null && fourthImagePath.length() > 0) {
            fourthImageSpecified = true;
        }

        if (firstImageSpecified ||
                secondImageSpecified ||
                thirdImageSpecified ||
                fourthImageSpecified) {
            imageSpecified = true;
        }
        
        // The account holder is tested only once the IBAN is non-empty. With an empty IBAN,
        // ibanNotEmpty stays false and the result is false anyway, so both values are needed for
        // true.
        if (iban != null && iban.length() > 0) {
            ibanNotEmpty = true;
            if (accountHolder != null && accountHolder.length() > 0) {
                accountHolderNotEmpty = true;
            }
        } else {
            accountHolderNotEmpty = true;
        }

        if (this.useRepresentation) {
            if (this.office != null) {
                reviewLocationSpecified = true;
            }
        } else {
            if (this.city != null &&
                    this.reviewAddress != null &&
                    this.reviewAddress.length() > 0) {
                reviewLocationSpecified = true;
            }
        }

        return (ibanNotEmpty && accountHolderNotEmpty && reviewLocationSpecified && imageSpecified);
    }

    /**
     * @return non-negative int if there is an error message to show
     */
    public int validateAll() {
        // Runs the five section checks in screen order and returns the first error found, or -1.
        // It uses the error methods, not the boolean ones, so contractNumber, insuranceType and
        // witnessInfo are never required here.
        int error = getPolicyError();
        if (error != -1) {
            return error;
        }
        
        error = validateVehicle();
        if (error != -1) {
            return error;
        }
        
        error = getInsuredError();
        if (error != -1) {
            return error;
        }
        
        error = getEventError();
        if (error != -1) {
            return error;
        }
        
        error = getReviewError();
        if (error != -1) {
            return error;
        }
        
        return -1;
    }
    
    public void setReviewAddress(String address) {
        this.reviewAddress = address;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    /**
     * Builds one entry per filled image slot, in slot order, all tagged with the same id. Example:
     * with only the second and fourth paths set, the list has two entries, the second image first.
     */
    public ArrayList<CodeLabel> getImageUploads(int id) {
        ArrayList<CodeLabel> photos
                = new ArrayList<>();

        if (firstImagePath != null && firstImagePath.length() > 0) {
            photos.add(ImageUtils.buildImageInfo(id, firstImagePath));
        }

        if (secondImagePath != null && secondImagePath.length() > 0) {
            photos.add(ImageUtils.buildImageInfo(id, secondImagePath));
        }

        if (thirdImagePath != null && thirdImagePath.length() > 0) {
            photos.add(ImageUtils.buildImageInfo(id, thirdImagePath));
        }

        if (fourthImagePath != null && fourthImagePath.length() > 0) {
            photos.add(ImageUtils.buildImageInfo(id, fourthImagePath));
        }

        return photos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Calendar values go through Java serialization. A null date is written as null and
        // restored as null.
        out.writeSerializable(this.eventDate);
        out.writeString(this.address);
        out.writeString(this.policyNumber);
        out.writeString(this.contractNumber);
        out.writeParcelable(this.insuranceType, flags);
        out.writeString(this.plate);
        out.writeString(this.vin);
        out.writeParcelable(this.policyBrand, flags);
        out.writeParcelable(this.policyModel, flags);
        out.writeString(this.manufactureYear);
        out.writeString(this.engineCapacity);
        out.writeString(this.enginePower);
        out.writeParcelable(this.fuelType, flags);
        out.writeParcelable(this.color, flags);
        out.writeParcelable(this.eventType, flags);
        out.writeParcelable(this.documentType, flags);
        out.writeString(this.documentNumber);
        out.writeSerializable(this.documentDate);
        out.writeString(this.driverName);
        
        out.writeParcelable(this.holder, flags);
        
        out.writeString(this.accidentNote);
        out.writeString(this.witnessInfo);
        // Booleans are stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        out.writeByte((byte) (this.foreigner ? 1 : 0));
        out.writeString(this.foreignerNumber);
        out.writeString(this.damageDescription);

        out.writeString(this.fullName);
        out.writeString(this.insuredAddress);
        out.writeString(this.phoneNumber);

        out.writeSerializable(this.policyValidTill);
        // The vehicle type is written before the vehicle, the review fields and the crash point
        // sets. The constructor reads them back in this same sequence.
        out.writeParcelable(this.vehicleType, flags);

        out.writeParcelable(this.vehicle, flags);
        out.writeInt(this.review);
        out.writeInt(this.extraCount);
        out.writeString(this.reviewAddress);
        out.writeByte((byte) (this.collateralByOthers ? 1 : 0)); //convert boolean to byte
        out.writeString(this.descriptionEvent);
        out.writeByte((byte) (this.extraFlag ? 1 : 0));
        out.writeString(this.upn);
        
        out.writeParcelable(this.carCrashPoints, flags);
        out.writeParcelable(this.vanCrashPoints, flags);
        out.writeParcelable(this.motorcycleCrashPoints, flags);
        out.writeParcelable(this.otherCrashPoints, flags);
        
        out.writeByte((byte) (this.privacyAccepted ? 1 : 0));
        out.writeByte((byte) (this.coInsurance ? 1 : 0));

        out.writeString(this.firstImagePath);
        out.writeString(this.secondImagePath);
        out.writeString(this.thirdImagePath);
        out.writeString(this.fourthImagePath);
        out.writeString(this.iban);
        out.writeString(this.accountHolder);
        out.writeByte((byte) (this.useRepresentation ? 1 : 0));
        out.writeParcelable(this.mobilePolicy, flags);
        out.writeParcelable(this.province, flags);
        out.writeParcelable(this.city, flags);
        out.writeParcelable(this.office, flags);
        out.writeParcelable(this.place, flags);
    }

    public PolicyBrand getPolicyBrand() {
        return policyBrand;
    }

    public PolicyModel getPolicyModel() {
        return policyModel;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Calendar getEventDate() {
        return eventDate;
    }

    public String getAddress() {
        return address;
    }

    public CascoEventType getEventType() {
        return eventType;
    }

    public String getDamageDescription() {
        return damageDescription;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public String getSecondImagePath() {
        return secondImagePath;
    }

    public String getThirdImagePath() {
        return thirdImagePath;
    }

    public String getFourthImagePath() {
        return fourthImagePath;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public Calendar getDocumentDate() {
        return documentDate;
    }

    public String getForeignerNumber() {
        return foreignerNumber;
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

    public String getPlate() {
        return plate;
    }

    public String getVin() {
        return vin;
    }

    public String getManufactureYear() {
        return manufactureYear;
    }

    public String getEngineCapacity() {
        return engineCapacity;
    }

    public void setDescriptionEvent(String descriptionEvent) {
        this.descriptionEvent = descriptionEvent;
    }

    public void setUpn(String upn) {
        this.upn = upn;
    }

    public static final Parcelable.Creator<ReportAccidentDataManager> CREATOR
            = new Parcelable.Creator<ReportAccidentDataManager>() {
        // Android calls this to rebuild a report from a Parcel. The private Parcel constructor it
        // uses also makes the result the shared instance.
        @Override
        public ReportAccidentDataManager createFromParcel(Parcel in) {
            return new ReportAccidentDataManager(in);
        }

        @Override
        public ReportAccidentDataManager[] newArray(int size) {
            return new ReportAccidentDataManager[size];
        }
    };


    /**
     * Field initializers run first and are then overwritten by the Parcel values. reset is not
     * called, so a value that was null when written stays null, for example a null upn or holder.
     */
    private ReportAccidentDataManager(Parcel in) {
        this.eventDate = (Calendar) in.readSerializable();

        this.address = in.readString();
        this.policyNumber = in.readString();
        this.contractNumber = in.readString();
        // Each parcelable is read with its own class's loader, so the runtime can find the right
        // class when it unmarshals.
        this.insuranceType = in.readParcelable(InsuranceType.class.getClassLoader());
        this.plate = in.readString();
        this.vin = in.readString();
        this.policyBrand = in.readParcelable(PolicyBrand.class.getClassLoader());
        this.policyModel = in.readParcelable(PolicyModel.class.getClassLoader());
        this.manufactureYear = in.readString();
        this.engineCapacity = in.readString();
        this.enginePower = in.readString();
        this.fuelType = in.readParcelable(FuelType.class.getClassLoader());
        this.color = in.readParcelable(ColorData.class.getClassLoader());
        this.eventType = in.readParcelable(CascoEventType.class.getClassLoader());
        this.documentType = in.readParcelable(MotorDocumentType.class.getClassLoader());
        this.documentNumber = in.readString();
        this.documentDate = (Calendar) in.readSerializable();
        this.driverName = in.readString();
        
        // Can be null if a null holder was written, and getEventError then fails on its first name
        // check.
        this.holder = in.readParcelable(HolderInfo.class.getClassLoader());
        
        this.accidentNote = in.readString();
        this.witnessInfo = in.readString();
        this.foreigner = in.readByte() != 0;
        this.foreignerNumber = in.readString();
        this.damageDescription = in.readString();

        this.fullName = in.readString();
        this.insuredAddress = in.readString();
        this.phoneNumber = in.readString();

        this.policyValidTill = (Calendar) in.readSerializable();
        this.vehicleType = in.readParcelable(VehicleType.class.getClassLoader());

        this.vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        this.review = in.readInt();
        this.extraCount = in.readInt();
        this.reviewAddress = in.readString();
        this.collateralByOthers = (in.readByte() != 0);
        this.descriptionEvent = in.readString();
        this.extraFlag = (in.readByte() != 0);
        this.upn = in.readString();

        // The crash point sets come back as written, including positions checked under vehicle
        // types other than the selected one.
        this.carCrashPoints = in.readParcelable(CarCrashPoints.class.getClassLoader());
        this.vanCrashPoints = in.readParcelable(VanCrashPoints.class.getClassLoader());
        this.motorcycleCrashPoints = in.readParcelable(MotorcycleCrashPoints.class.getClassLoader());
        this.otherCrashPoints = in.readParcelable(OtherCrashPoints.class.getClassLoader());

        this.privacyAccepted = (in.readByte() != 0);
        this.coInsurance = (in.readByte() != 0);

        this.firstImagePath = in.readString();
        this.secondImagePath = in.readString();
        this.thirdImagePath = in.readString();
        this.fourthImagePath = in.readString();
        this.iban = in.readString();
        this.accountHolder = in.readString();
        this.useRepresentation = in.readByte() != 0;
        this.mobilePolicy = in.readParcelable(MobilePolicy.class.getClassLoader());
        this.province = in.readParcelable(Province.class.getClassLoader());
        this.city = in.readParcelable(City.class.getClassLoader());
        this.office = in.readParcelable(Office.class.getClassLoader());
        this.place = in.readParcelable(Place.class.getClassLoader());

        // Rebuilding from a Parcel replaces the shared report, so screens that call getInstance
        // afterwards see the restored data rather than a blank one.
        instance = this;
        // Set last, after every field is read, so it is true only for a fully restored instance.
        this.restoredFromParcel = true;
    }

}
