-- A stand-in for the app's backend web service, which can't be had here: the tables of its database
-- (H2, in memory, opened with DATABASE_TO_UPPER=FALSE so names keep the case written here).
-- Ids are numbers; several area ids chosen together are kept as text joined by '#' ("3#7"), as the app sends them.
-- Flags (approved, night stay, ...) are BOOLEAN and answer as "true"/"false".

CREATE TABLE AppUser (
    UID INT AUTO_INCREMENT PRIMARY KEY,
    UserName VARCHAR(50) NOT NULL UNIQUE,
    Password VARCHAR(50) NOT NULL,
    Name VARCHAR(100),
    RoleName VARCHAR(50),          -- 'Admin' is the admin; 'Full Time Doctor'/'Part Time Doctor' are staff doctors
    Type VARCHAR(50),
    DesignationId INT,
    BackDay INT,                   -- how many days back a daily call may be entered
    CombineDay INT,
    EmailId VARCHAR(100),
    MobileNo VARCHAR(20),
    AID INT                        -- the user this one reports to
);

CREATE TABLE City (CityId INT AUTO_INCREMENT PRIMARY KEY, CityName VARCHAR(100) NOT NULL);

CREATE TABLE Route (RootId INT AUTO_INCREMENT PRIMARY KEY, RootName VARCHAR(100) NOT NULL, KMs DECIMAL(10, 2));

CREATE TABLE Area (
    AreaId INT AUTO_INCREMENT PRIMARY KEY,
    AreaName VARCHAR(100) NOT NULL,
    CityId INT REFERENCES City (CityId),
    RootId INT REFERENCES Route (RootId),
    OrderNo INT
);

CREATE TABLE Station (StationId INT AUTO_INCREMENT PRIMARY KEY, Station VARCHAR(100) NOT NULL, Rate DECIMAL(10, 2));
CREATE TABLE TravelType (TravelTypeId INT AUTO_INCREMENT PRIMARY KEY, TravelType VARCHAR(100) NOT NULL, Rate DECIMAL(10, 2));
CREATE TABLE Remark (RId INT AUTO_INCREMENT PRIMARY KEY, RemarkName VARCHAR(200) NOT NULL);
CREATE TABLE Qualification (QuaId INT AUTO_INCREMENT PRIMARY KEY, Qualification VARCHAR(100) NOT NULL);
CREATE TABLE Speciality (SplId INT AUTO_INCREMENT PRIMARY KEY, Speciality VARCHAR(100) NOT NULL);
CREATE TABLE Category (CategoryId INT AUTO_INCREMENT PRIMARY KEY, CategoryName VARCHAR(100) NOT NULL);
CREATE TABLE LeaveType (LId INT AUTO_INCREMENT PRIMARY KEY, LeaveTypeName VARCHAR(100) NOT NULL);
CREATE TABLE ExpenseType (ExId INT AUTO_INCREMENT PRIMARY KEY, ExpenseTypeName VARCHAR(100) NOT NULL);
CREATE TABLE RefType (RefId INT AUTO_INCREMENT PRIMARY KEY, RefTypeName VARCHAR(100) NOT NULL);

-- Events shown in the events list; UID NULL means for everybody.
CREATE TABLE Event (
    EventId INT AUTO_INCREMENT PRIMARY KEY,
    UID INT REFERENCES AppUser (UID),
    Name VARCHAR(100),
    EventName VARCHAR(200),
    Type VARCHAR(50),
    EventDate DATE NOT NULL
);

-- Doctors (Type 'Doc') and non-doctors such as chemists (Type 'NonDoc') of a representative (UID).
CREATE TABLE Doctor (
    DocId INT AUTO_INCREMENT PRIMARY KEY,
    UID INT NOT NULL REFERENCES AppUser (UID),
    Type VARCHAR(10) NOT NULL,
    Suffix VARCHAR(20),
    FirstName VARCHAR(100),
    LastName VARCHAR(100),
    SurName VARCHAR(100),
    Gender VARCHAR(10),
    SplId INT,
    QuaId VARCHAR(100),            -- qualification ids joined by '#'
    Address VARCHAR(300),
    CityId INT,
    AreaId VARCHAR(100),
    MobileNo VARCHAR(20),
    Pincode VARCHAR(10),
    EmailId VARCHAR(100),
    RegNo VARCHAR(50),
    BirthDate DATE,
    MedicalDate DATE,
    CHospitalName VARCHAR(200),
    CHospitalNo VARCHAR(50),
    CHospitalAddress VARCHAR(300),
    CHospitalOpenDate DATE,
    Ethical VARCHAR(10),
    ImagePath VARCHAR(300),
    CategoryId INT,
    RefPotential VARCHAR(100),
    RefIntitution VARCHAR(200),
    RefReason VARCHAR(300),
    BusinessName VARCHAR(200),
    Remarks VARCHAR(500)
);

-- Tour plan: one row per planned day (the tour calendar may add several tours to a day).
CREATE TABLE Tour (
    TourId INT AUTO_INCREMENT PRIMARY KEY,
    UID INT NOT NULL REFERENCES AppUser (UID),
    TourDate DATE NOT NULL,
    Remarks VARCHAR(500),
    DayType VARCHAR(50),
    AreaId VARCHAR(100),
    RootId INT,
    CityId INT,
    IsActive BOOLEAN DEFAULT FALSE NOT NULL,   -- approved
    ApprovedBy INT
);

-- One upload of daily calls (its id is the transaction id the app shows).
CREATE TABLE CallUpload (TransId INT AUTO_INCREMENT PRIMARY KEY, PostDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- Daily calls, as uploaded.
CREATE TABLE DailyCall (
    CallId INT AUTO_INCREMENT PRIMARY KEY,
    TransId INT REFERENCES CallUpload (TransId),
    UID INT,
    RootId INT,
    AreaId VARCHAR(100),
    WorkWithId INT,
    TravelType INT,                -- TravelTypeId
    Station INT,                   -- StationId
    Remark VARCHAR(500),           -- the day's remark text
    NightStation BOOLEAN,
    DocId INT,
    TodayDate DATE,
    IsMissed BOOLEAN,              -- entered for a past day
    Place VARCHAR(300),
    CallTime VARCHAR(20),
    Latitude VARCHAR(30),
    Longitude VARCHAR(30),
    RemarkRef VARCHAR(100),        -- the RIds picked for the call, joined by '#'
    Discussion VARCHAR(1000)
);

CREATE TABLE Expense (
    ExId INT AUTO_INCREMENT PRIMARY KEY,
    UID INT NOT NULL REFERENCES AppUser (UID),
    ExpenseTypeId INT,
    NightStay BOOLEAN DEFAULT FALSE,
    ExpDate DATE,
    Amount DECIMAL(12, 2),
    Remarks VARCHAR(500),
    ImagePath VARCHAR(300),
    PostDate DATE DEFAULT CURRENT_DATE,
    AreaId VARCHAR(100),
    CityId INT,
    NightAmount DECIMAL(12, 2),
    IsEdited BOOLEAN DEFAULT FALSE NOT NULL,
    IsActive BOOLEAN DEFAULT FALSE NOT NULL,   -- approved
    ApprovedBy INT
);

CREATE TABLE LeaveApp (
    Id INT AUTO_INCREMENT PRIMARY KEY,
    UID INT NOT NULL REFERENCES AppUser (UID),
    LeaveTypeId INT,
    FromDate DATE,
    ReturnDate DATE,
    PostDate DATE DEFAULT CURRENT_DATE,
    IsActive BOOLEAN DEFAULT FALSE NOT NULL,   -- approved
    ApprovedBy INT
);

CREATE TABLE Patient (
    PId INT AUTO_INCREMENT PRIMARY KEY,
    UID INT NOT NULL REFERENCES AppUser (UID),  -- entered by
    FirstName VARCHAR(100),
    LastName VARCHAR(100),
    SurName VARCHAR(100),
    Gender VARCHAR(10),
    DateOfAdmit DATE,
    RefDoc INT,                    -- DocId of the referring doctor
    AdmitUnder INT,                -- UID of the staff doctor
    OPDNo VARCHAR(50),
    RefType INT,                   -- RefId
    Remark VARCHAR(500),
    PostDate DATE DEFAULT CURRENT_DATE,
    IsActive BOOLEAN DEFAULT FALSE NOT NULL,   -- approved
    ApprovedBy INT
);
