-- A stand-in for the app's backend web service, which can't be had here: what a fresh install holds.
-- Users (UID in this order): 1 admin/admin123 (RoleName 'Admin'), 2 rep1/rep123 and 3 rep2/rep234
-- (representatives), 4 mgr1/mgr123 (area manager), 5 doc1/doc123 ('Full Time Doctor'), 6 doc2/doc234
-- ('Part Time Doctor'). Events and doctors' birthdays are placed in the current month, from CURRENT_DATE.
-- No tours, calls, expenses, leave or patients: those come from the app.

INSERT INTO AppUser (UserName, Password, Name, RoleName, Type, DesignationId, BackDay, CombineDay, EmailId, MobileNo, AID) VALUES
    ('admin', 'admin123', 'Asha Admin', 'Admin', 'Admin', 1, 30, 7, 'admin@example.com', '9000000001', NULL),
    ('rep1', 'rep123', 'Ravi Rep', 'Medical Representative', 'Employee', 3, 3, 2, 'rep1@example.com', '9000000002', 4),
    ('rep2', 'rep234', 'Rina Rep', 'Medical Representative', 'Employee', 3, 3, 2, 'rep2@example.com', '9000000003', 4),
    ('mgr1', 'mgr123', 'Manoj Manager', 'Area Manager', 'Employee', 2, 5, 3, 'mgr1@example.com', '9000000004', 1),
    ('doc1', 'doc123', 'Dr. Dev Fulltime', 'Full Time Doctor', 'Doctor', 4, 0, 0, 'doc1@example.com', '9000000005', 1),
    ('doc2', 'doc234', 'Dr. Dina Parttime', 'Part Time Doctor', 'Doctor', 4, 0, 0, 'doc2@example.com', '9000000006', 1);

INSERT INTO City (CityName) VALUES ('Northpur'), ('Southgate'), ('Eastvale');

INSERT INTO Route (RootName, KMs) VALUES ('Northpur Local', 12), ('Northpur - Southgate', 48), ('Eastvale Circuit', 30);

INSERT INTO Area (AreaName, CityId, RootId, OrderNo) VALUES
    ('Market Road', 1, 1, 1),
    ('Lake View', 1, 1, 2),
    ('Station Square', 1, 2, 1),
    ('Harbour Side', 2, 2, 2),
    ('Old Town', 2, 2, 3),
    ('Hill Top', 3, 3, 1),
    ('River Bank', 3, 3, 2),
    ('Industrial Estate', 3, NULL, 3);

INSERT INTO Station (Station, Rate) VALUES ('Headquarters', 150), ('Ex-Station', 250), ('Out-Station', 400);

INSERT INTO TravelType (TravelType, Rate) VALUES ('Bike', 3), ('Car', 8), ('Bus', 2.5);

INSERT INTO Remark (RemarkName) VALUES
    ('Product detailed'), ('Samples given'), ('Doctor not available'), ('Follow-up needed'), ('Order booked');

INSERT INTO Qualification (Qualification) VALUES ('MBBS'), ('MD'), ('MS'), ('BDS'), ('DNB');

INSERT INTO Speciality (Speciality) VALUES
    ('General Physician'), ('Gynaecologist'), ('Paediatrician'), ('Orthopaedic'), ('Cardiologist');

INSERT INTO Category (CategoryName) VALUES ('A Class'), ('B Class'), ('C Class');

INSERT INTO LeaveType (LeaveTypeName) VALUES ('Casual Leave'), ('Sick Leave'), ('Privilege Leave');

INSERT INTO ExpenseType (ExpenseTypeName) VALUES ('Travel'), ('Food'), ('Lodging'), ('Courier'), ('Other');

INSERT INTO RefType (RefTypeName) VALUES ('Doctor Reference'), ('Walk-in'), ('Camp');

INSERT INTO Event (UID, Name, EventName, Type, EventDate) VALUES
    (NULL, 'All staff', 'Monthly sales meeting', 'Meeting', DATEADD(DAY, 5 - DAY(CURRENT_DATE), CURRENT_DATE)),
    (NULL, 'All staff', 'Product launch', 'Launch', DATEADD(DAY, 20 - DAY(CURRENT_DATE), CURRENT_DATE)),
    (2, 'Ravi Rep', 'Training day', 'Training', DATEADD(DAY, 12 - DAY(CURRENT_DATE), CURRENT_DATE)),
    (NULL, 'All staff', 'Quarterly review', 'Meeting', DATEADD(MONTH, 1, DATEADD(DAY, 8 - DAY(CURRENT_DATE), CURRENT_DATE))),
    (NULL, 'All staff', 'Annual conference', 'Conference', DATEADD(MONTH, -1, DATEADD(DAY, 15 - DAY(CURRENT_DATE), CURRENT_DATE)));

-- Doctors of rep1 (UID 2) and rep2 (UID 3).
INSERT INTO Doctor (UID, Type, FirstName, LastName, SurName, Gender, SplId, QuaId, Address, CityId, AreaId, MobileNo,
                    Pincode, EmailId, RegNo, BirthDate, MedicalDate, CHospitalName, CHospitalNo, CHospitalOpenDate,
                    Ethical, ImagePath, CategoryId, RefPotential, RefIntitution, RefReason) VALUES
    (2, 'Doc', 'Anil', 'K', 'Sharma', 'Male', 1, '1#2', '12 Market Road', 1, '1', '9100000001', '400001',
     'anil@example.com', 'REG1001', DATEADD(YEAR, 1975 - YEAR(CURRENT_DATE), DATEADD(DAY, 10 - DAY(CURRENT_DATE), CURRENT_DATE)),
     DATE '2000-06-15', 'City Care Clinic', '0221234567', DATE '2005-01-10', 'Yes', '', 1, 'High', 'City Care', 'Near station'),
    (2, 'Doc', 'Beena', 'M', 'Rao', 'Female', 2, '1#3', '4 Lake View', 1, '2', '9100000002', '400002',
     'beena@example.com', 'REG1002', DATE '1980-02-14', DATE '2006-03-01', 'Rao Maternity Home', '0227654321',
     DATE '2010-07-01', 'No', '', 2, 'Medium', 'Rao Maternity', 'Good rapport'),
    (2, 'Doc', 'Chetan', 'P', 'Mehta', 'Male', 3, '1', '7 Harbour Side', 2, '4', '9100000003', '400010',
     'chetan@example.com', 'REG1003', DATE '1985-11-30', DATE '2010-08-20', 'Kids First', '0221112223',
     DATE '2015-05-05', 'Yes', '', 3, 'Low', '', ''),
    (3, 'Doc', 'Deepa', 'S', 'Iyer', 'Female', 4, '1#3', '3 Hill Top', 3, '6', '9100000004', '400020',
     'deepa@example.com', 'REG1004', DATE '1978-04-04', DATE '2003-09-09', 'Bone and Joint', '0223334445',
     DATE '2008-02-02', 'Yes', '', 1, 'High', '', '');

INSERT INTO Doctor (UID, Type, Suffix, FirstName, LastName, SurName, Gender, Address, CityId, AreaId, MobileNo, Pincode,
                    EmailId, BusinessName, Remarks, ImagePath) VALUES
    (2, 'NonDoc', 'Mr.', 'Ganesh', 'R', 'Patil', 'Male', '1 Market Road', 1, '1', '9200000001', '400001',
     'ganesh@example.com', 'Patil Medical Stores', 'Stocks our range', ''),
    (2, 'NonDoc', 'Ms.', 'Hema', 'L', 'Joshi', 'Female', '9 Station Square', 1, '3', '9200000002', '400003',
     'hema@example.com', 'Joshi Chemists', 'Weekly orders', ''),
    (3, 'NonDoc', 'Mr.', 'Imran', 'A', 'Khan', 'Male', '2 River Bank', 3, '7', '9200000003', '400021',
     'imran@example.com', 'Khan Pharma Distributors', '', '');
