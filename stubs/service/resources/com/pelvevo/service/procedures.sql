-- A stand-in for the app's backend web service, which can't be had here: its procedures, as parameterised SQL.
--
-- Each entry starts with a line "@name" and runs to the next "@" line. ":Name" in the SQL is the value sent
-- under that name in Para (NULL when it is not sent, is "" or is "null"; date names are made yyyy-MM-dd first).
-- After the name:
--   (nothing)        a query: the answer is {"ECOUNT":[ one object per row, column label -> value as text ]}
--   none=TEXT        a query that answers TEXT when it finds no row
--   done=WORD        a change: answers WORD when it changed a row, else an error text
-- Names starting with "_" are not procedures the app can call: Procedures.java uses them for the
-- procedures that need logic (storeA_SaveDailyAllCall, storeA_SaveDoctor, storeA_UpdateDoctor, storeA_SaveTour).
-- Lines starting with "--" are comments.
-- A value of several ids joined by '#' ("3#7") is turned into names joined by '#' with
--   (SELECT LISTAGG(a.AreaName, '#') WITHIN GROUP (ORDER BY LOCATE(...)) FROM Area a WHERE LOCATE('#' || a.AreaId || '#', '#' || x.AreaId || '#') > 0)

-- ===== Login and users =====

@storeA_Login none=invalid user
SELECT UID, UserName, Password, Name, RoleName, Type, DesignationId, BackDay, CombineDay, EmailId, MobileNo, AID
FROM AppUser
WHERE UserName = :UserName AND Password = :Password

@storeA_ChangePass done=success
UPDATE AppUser SET Password = :Password WHERE UID = :UniqId

-- UserType "0": the people the user can work with (other field staff).
-- UserType "1": the users an admin may pick (all field staff); a non-admin gets only himself.
@storeA_GetUserData
SELECT u.UID, u.UserName, u.Name, u.RoleName
FROM AppUser u, AppUser me
WHERE me.UID = :UID
  AND u.RoleName NOT IN ('Admin', 'Full Time Doctor', 'Part Time Doctor')
  AND ((CAST(:UserType AS VARCHAR) = '0' AND u.UID <> me.UID)
    OR (CAST(:UserType AS VARCHAR) = '1' AND (me.RoleName = 'Admin' OR u.UID = me.UID)))
ORDER BY u.Name

@storeA_GetStaffFullPart
SELECT UID, Name, UserName, RoleName
FROM AppUser
WHERE RoleName IN ('Full Time Doctor', 'Part Time Doctor')
ORDER BY Name

-- ===== Lists =====

@storeA_GetRemarks
SELECT RId, RemarkName FROM Remark ORDER BY RId

@storeA_GetRoot
SELECT RootId, RootName, KMs FROM Route ORDER BY RootName

-- Sent UID; the stations and their DA rates are the same for everybody.
@storeA_GetStation
SELECT StationId, Station, Rate FROM Station ORDER BY StationId

-- Sent UID; the travel types and their rates per km are the same for everybody.
@storeA_GetTravelType
SELECT TravelTypeId, TravelType, Rate FROM TravelType ORDER BY TravelTypeId

-- Sent UID; every area that lies on a route (the app filters them by RootId when offline).
@storeA_GetAreaRootUID
SELECT a.RootId, r.RootName, a.CityId, c.CityName, a.AreaId, a.AreaName, a.OrderNo
FROM Area a JOIN Route r ON r.RootId = a.RootId LEFT JOIN City c ON c.CityId = a.CityId
ORDER BY r.RootName, a.OrderNo

@storeA_GetAreaRoot
SELECT a.RootId, r.RootName, a.CityId, c.CityName, a.AreaId, a.AreaName, a.OrderNo
FROM Area a JOIN Route r ON r.RootId = a.RootId LEFT JOIN City c ON c.CityId = a.CityId
WHERE a.RootId = :RootId
ORDER BY a.OrderNo

-- CityIdRef "0": the areas of every city.
@storeA_GetAreaMulti
SELECT a.CityId, c.CityName, a.AreaId, a.AreaName, a.OrderNo
FROM Area a LEFT JOIN City c ON c.CityId = a.CityId
WHERE CAST(:CityIdRef AS VARCHAR) = '0' OR a.CityId = :CityIdRef
ORDER BY c.CityName, a.OrderNo

@storeA_GetTeritary
SELECT CityId, CityName FROM City ORDER BY CityName

@storeA_GetQualification
SELECT QuaId, Qualification FROM Qualification ORDER BY Qualification

@storeA_GetSpeciality
SELECT SplId, Speciality FROM Speciality ORDER BY Speciality

@storeA_GetCategory
SELECT CategoryId, CategoryName FROM Category ORDER BY CategoryName

@storeA_GetLeaveType
SELECT LId, LeaveTypeName FROM LeaveType ORDER BY LId

@storeA_GetExpenseType
SELECT ExId, ExpenseTypeName FROM ExpenseType ORDER BY ExId

@storeA_GetRefType
SELECT RefId, RefTypeName FROM RefType ORDER BY RefId

-- The month's events for everybody or for this user, and the birthdays of this user's doctors.
@storeA_GetEventByMonth
SELECT Id, Name, EventName, Type, EventDate FROM (
    SELECT 'E' || e.EventId AS Id, e.Name, e.EventName, e.Type, e.EventDate
    FROM Event e
    WHERE (e.UID IS NULL OR e.UID = :UID)
      AND MONTH(e.EventDate) = CAST(:Month AS INT) AND YEAR(e.EventDate) = CAST(:Year AS INT)
    UNION ALL
    SELECT 'D' || d.DocId, CONCAT_WS(' ', d.FirstName, d.LastName, d.SurName), 'Birthday',
           CASE d.Type WHEN 'Doc' THEN 'Doctor' ELSE 'Non Doctor' END,
           DATEADD(YEAR, CAST(:Year AS INT) - YEAR(d.BirthDate), d.BirthDate)
    FROM Doctor d
    WHERE d.UID = :UID AND MONTH(d.BirthDate) = CAST(:Month AS INT)
) ORDER BY EventDate, Id

-- ===== Doctors and non-doctors =====

@storeA_GetDoctorUIDDoc
SELECT d.DocId, CONCAT_WS(' ', d.FirstName, d.LastName, d.SurName) AS Name, d.Suffix, d.FirstName, d.LastName,
       d.SurName, d.Gender, d.SplId, s.Speciality, s.Speciality AS Speciality1, d.QuaId, d.QuaId AS QuaId1,
       (SELECT LISTAGG(q.Qualification, '#') WITHIN GROUP (ORDER BY LOCATE('#' || q.QuaId || '#', '#' || d.QuaId || '#'))
        FROM Qualification q WHERE LOCATE('#' || q.QuaId || '#', '#' || d.QuaId || '#') > 0) AS Qualification,
       d.Address, d.CityId, c.CityName, d.AreaId,
       (SELECT LISTAGG(a.AreaName, '#') WITHIN GROUP (ORDER BY LOCATE('#' || a.AreaId || '#', '#' || d.AreaId || '#'))
        FROM Area a WHERE LOCATE('#' || a.AreaId || '#', '#' || d.AreaId || '#') > 0) AS AreaName,
       d.MobileNo, d.Pincode, d.EmailId, d.RegNo, d.BirthDate, d.MedicalDate, d.CHospitalName, d.CHospitalNo,
       d.CHospitalAddress, d.CHospitalOpenDate, d.Ethical, d.ImagePath, d.CategoryId, g.CategoryName,
       d.RefPotential, d.RefIntitution, d.RefReason, d.BusinessName, d.Remarks, d.Type, d.UID
FROM Doctor d
     LEFT JOIN Speciality s ON s.SplId = d.SplId
     LEFT JOIN City c ON c.CityId = d.CityId
     LEFT JOIN Category g ON g.CategoryId = d.CategoryId
WHERE d.UID = :UID AND d.Type = 'Doc'
ORDER BY Name

@storeA_GetDoctorUIDNonDoc
SELECT d.DocId, CONCAT_WS(' ', d.FirstName, d.LastName, d.SurName) AS Name, d.Suffix, d.FirstName, d.LastName,
       d.SurName, d.Gender, d.BusinessName, d.Remarks, d.Address, d.CityId, c.CityName, d.AreaId,
       (SELECT LISTAGG(a.AreaName, '#') WITHIN GROUP (ORDER BY LOCATE('#' || a.AreaId || '#', '#' || d.AreaId || '#'))
        FROM Area a WHERE LOCATE('#' || a.AreaId || '#', '#' || d.AreaId || '#') > 0) AS AreaName,
       d.MobileNo, d.Pincode, d.EmailId, d.ImagePath, d.BirthDate, d.MedicalDate, d.CHospitalName, d.CHospitalNo,
       d.CHospitalAddress, d.SplId, d.QuaId, d.CategoryId, d.Type, d.UID
FROM Doctor d LEFT JOIN City c ON c.CityId = d.CityId
WHERE d.UID = :UID AND d.Type = 'NonDoc'
ORDER BY Name

-- Used by storeA_SaveDoctor / storeA_UpdateDoctor: another doctor (same Type) with this mobile number.
@_doctorMobileTaken
SELECT COUNT(*) AS n FROM Doctor
WHERE MobileNo = :MobileNo AND Type = :Type AND DocId <> COALESCE(CAST(:DocId AS INT), 0)

@_insertDoctor done=success
INSERT INTO Doctor (UID, Type, Suffix, FirstName, LastName, SurName, Gender, SplId, QuaId, Address, CityId, AreaId,
                    MobileNo, Pincode, EmailId, RegNo, BirthDate, MedicalDate, CHospitalName, CHospitalNo,
                    CHospitalAddress, CHospitalOpenDate, Ethical, ImagePath, CategoryId, RefPotential, RefIntitution,
                    RefReason, BusinessName, Remarks)
VALUES (:UID, :Type, :Suffix, :FirstName, :LastName, :SurName, :Gender, :SplId, :QuaId, :Address, :CityId, :AreaId,
        :MobileNo, :Pincode, :EmailId, :RegNo, :BirthDate, :MedicalDate, :CHospitalName, :CHospitalNo,
        :CHospitalAddress, :CHospitalOpenDate, :Ethical, :ImagePath, :CategoryId, :RefPotential, :RefIntitution,
        :RefReason, :BusinessName, :Remarks)

-- The calls made on one doctor, newest first (DocId of a doctor or a non-doctor).
@storeA_GetProCall
SELECT k.TodayDate, u.Name AS Username, w.Name AS WorkWith, k.Discussion, d.FirstName,
       CONCAT_WS(' ', d.FirstName, d.LastName, d.SurName) AS Name, c.CityName,
       (SELECT LISTAGG(a.AreaName, '#') WITHIN GROUP (ORDER BY LOCATE('#' || a.AreaId || '#', '#' || d.AreaId || '#'))
        FROM Area a WHERE LOCATE('#' || a.AreaId || '#', '#' || d.AreaId || '#') > 0) AS AreaName,
       k.Place, k.CallTime AS "Time",
       (SELECT LISTAGG(rm.RemarkName, '#') WITHIN GROUP (ORDER BY LOCATE('#' || rm.RId || '#', '#' || k.RemarkRef || '#'))
        FROM Remark rm WHERE LOCATE('#' || rm.RId || '#', '#' || k.RemarkRef || '#') > 0) AS RemarkName
FROM DailyCall k
     JOIN Doctor d ON d.DocId = k.DocId
     LEFT JOIN AppUser u ON u.UID = k.UID
     LEFT JOIN AppUser w ON w.UID = k.WorkWithId
     LEFT JOIN City c ON c.CityId = d.CityId
WHERE k.DocId = :DocId
ORDER BY k.TodayDate DESC, k.CallId DESC

-- ===== Tour plan =====

@storeA_GetTour
SELECT t.TourId, t.UID, t.TourDate, MONTH(t.TourDate) AS TourMonth, YEAR(t.TourDate) AS TourYear, t.Remarks,
       t.DayType, t.AreaId,
       (SELECT LISTAGG(a.AreaName, '#') WITHIN GROUP (ORDER BY LOCATE('#' || a.AreaId || '#', '#' || t.AreaId || '#'))
        FROM Area a WHERE LOCATE('#' || a.AreaId || '#', '#' || t.AreaId || '#') > 0) AS AreaName,
       t.RootId, r.RootName, r.KMs, t.CityId, c.CityName, t.IsActive, ap.Name AS ApprovedBy
FROM Tour t
     LEFT JOIN Route r ON r.RootId = t.RootId
     LEFT JOIN City c ON c.CityId = t.CityId
     LEFT JOIN AppUser ap ON ap.UID = t.ApprovedBy
WHERE t.UID = :UID
ORDER BY t.TourDate, t.TourId

-- Used by storeA_SaveTour: another tour of this user on this day. Only the monthly plan, which sends a TourId
-- ("0" for a new day), keeps one a day; the tour calendar sends none and may add several tours to a day.
@_tourDateTaken
SELECT COUNT(*) AS n FROM Tour
WHERE UID = COALESCE((SELECT o.UID FROM Tour o WHERE o.TourId = CAST(:TourId AS INT)), :UID)
  AND TourDate = :TourDate AND TourId <> COALESCE(CAST(:TourId AS INT), 0)
  AND CAST(:TourId AS VARCHAR) IS NOT NULL

@_insertTour done=success
INSERT INTO Tour (UID, TourDate, Remarks, DayType, AreaId, RootId, CityId)
VALUES (:UID, :TourDate, :Remarks, :DayType, :AreaId, :RootId, :CityId)

-- An approved day can't be changed; its owner or an admin changes it, and it keeps its owner.
@_updateTour done=success
UPDATE Tour SET TourDate = :TourDate, Remarks = :Remarks, DayType = :DayType, AreaId = :AreaId, RootId = :RootId,
                CityId = COALESCE(CAST(:CityId AS INT), CityId)
WHERE TourId = :TourId AND IsActive = FALSE
  AND (UID = :UID OR EXISTS (SELECT 1 FROM AppUser WHERE UID = :UID AND RoleName = 'Admin'))

-- UID is the approver, who must be an admin; IsActive "true" approves, "false" takes it back.
@storeA_ApproveTourPlan done=update
UPDATE Tour SET IsActive = :IsActive,
                ApprovedBy = CASE WHEN CAST(:IsActive AS BOOLEAN) THEN CAST(:UID AS INT) END
WHERE TourId = :TourId
  AND EXISTS (SELECT 1 FROM AppUser WHERE UID = :UID AND RoleName = 'Admin')

-- ===== Daily calls =====

-- Used by storeA_SaveDailyAllCall: one upload, then one row per call.
@_newCallUpload done=success
INSERT INTO CallUpload (PostDate) VALUES (CURRENT_TIMESTAMP)

@_insertDailyCall done=success
INSERT INTO DailyCall (TransId, UID, RootId, AreaId, WorkWithId, TravelType, Station, Remark, NightStation, DocId,
                       TodayDate, IsMissed, Place, CallTime, Latitude, Longitude, RemarkRef, Discussion)
VALUES (:TransId, :UID, :RootId, :AreaId, :WorkWithId, :TravelType, :Station, :Remark, :NightStation, :DocId,
        :TodayDate, :IsMissed, :Place, :Time, :Latitude, :Longitude, :RemarkRef, :Discussion)

-- The day's set-up (route, area, work-with, travel, station, night stay), from the day's latest uploaded call.
@storeA_GetTodayCall
SELECT k.Remark, tt.TravelType AS TravelTypeName, k.TravelType, tt.Rate AS TravelRate, k.RootId, r.RootName,
       r.KMs AS Kms, k.AreaId,
       (SELECT LISTAGG(a.AreaName, '#') WITHIN GROUP (ORDER BY LOCATE('#' || a.AreaId || '#', '#' || k.AreaId || '#'))
        FROM Area a WHERE LOCATE('#' || a.AreaId || '#', '#' || k.AreaId || '#') > 0) AS AreaName,
       k.WorkWithId, w.UserName AS WorkWith, k.Station, s.Rate AS StationRate, s.Station AS StationName,
       k.NightStation, k.TodayDate
FROM DailyCall k
     LEFT JOIN TravelType tt ON tt.TravelTypeId = k.TravelType
     LEFT JOIN Route r ON r.RootId = k.RootId
     LEFT JOIN AppUser w ON w.UID = k.WorkWithId
     LEFT JOIN Station s ON s.StationId = k.Station
WHERE k.UID = :UID AND k.TodayDate = :Date
ORDER BY k.CallId DESC
LIMIT 1

-- The day's uploaded calls (View is sent as "Date"). RemarkName is the names of the remarks picked for the
-- call (RemarkRef, several joined by '#'), or the day's remark text when none was picked.
@storeA_GetCallReport
SELECT k.Place, CONCAT_WS(' ', d.FirstName, d.LastName, d.SurName) AS Name,
       COALESCE((SELECT LISTAGG(rm.RemarkName, '#') WITHIN GROUP (ORDER BY LOCATE('#' || rm.RId || '#', '#' || k.RemarkRef || '#'))
                 FROM Remark rm WHERE LOCATE('#' || rm.RId || '#', '#' || k.RemarkRef || '#') > 0), k.Remark) AS RemarkName,
       k.CallTime AS "Time", k.TodayDate, k.Discussion, k.DocId, d.Type, k.TransId
FROM DailyCall k
     LEFT JOIN Doctor d ON d.DocId = k.DocId
WHERE k.UID = :UID AND k.TodayDate = :Date
ORDER BY k.CallId

-- ===== Expenses =====

-- TAAmount: the route's km times the travel type's rate, DAAmount: the station's rate, both from the
-- user's latest call uploaded for that day (0 when there is none).
@storeA_GetExpence
SELECT e.ExId, e.UID, e.ExpDate AS "Date", e.ExpenseTypeId, et.ExpenseTypeName, e.NightStay, e.Amount, e.Remarks,
       e.ImagePath, e.PostDate, e.AreaId,
       (SELECT LISTAGG(a.AreaName, '#') WITHIN GROUP (ORDER BY LOCATE('#' || a.AreaId || '#', '#' || e.AreaId || '#'))
        FROM Area a WHERE LOCATE('#' || a.AreaId || '#', '#' || e.AreaId || '#') > 0) AS AreaName,
       e.CityId, c.CityName, eb.Name AS EntryBy, ap.Name AS ApprovedBy, e.IsActive,
       COALESCE((SELECT r.KMs * tt.Rate FROM DailyCall k
                 JOIN Route r ON r.RootId = k.RootId JOIN TravelType tt ON tt.TravelTypeId = k.TravelType
                 WHERE k.UID = e.UID AND k.TodayDate = e.ExpDate ORDER BY k.CallId DESC LIMIT 1), 0) AS TAAmount,
       COALESCE((SELECT s.Rate FROM DailyCall k JOIN Station s ON s.StationId = k.Station
                 WHERE k.UID = e.UID AND k.TodayDate = e.ExpDate ORDER BY k.CallId DESC LIMIT 1), 0) AS DAAmount,
       COALESCE(e.NightAmount, 0) AS NightAmount, e.IsEdited
FROM Expense e
     LEFT JOIN ExpenseType et ON et.ExId = e.ExpenseTypeId
     LEFT JOIN City c ON c.CityId = e.CityId
     LEFT JOIN AppUser eb ON eb.UID = e.UID
     LEFT JOIN AppUser ap ON ap.UID = e.ApprovedBy
WHERE e.UID = :UID
ORDER BY e.ExpDate DESC, e.ExId DESC

-- ExId is sent as "0": always a new expense.
@storeA_SaveExpence done=success
INSERT INTO Expense (UID, ExpenseTypeId, NightStay, ExpDate, Amount, Remarks, ImagePath, AreaId, CityId)
VALUES (:UID, :ExpenseTypeId, COALESCE(CAST(:NightStay AS BOOLEAN), FALSE), :Date, :Amount, :Remarks, :ImagePath,
        :AreaId, :CityId)

-- The night-stay edit: sets NightAmount, remark and image, and marks the expense edited. Not once approved.
@storeA_UpdateExpence done=update
UPDATE Expense SET NightStay = COALESCE(CAST(:NightStay AS BOOLEAN), NightStay),
                   Amount = COALESCE(CAST(:Amount AS DECIMAL(12, 2)), Amount),
                   Remarks = :Remarks, ImagePath = :ImagePath, NightAmount = :NightAmount, IsEdited = TRUE
WHERE ExId = :ExId AND IsActive = FALSE

@storeA_ApproveExpence done=update
UPDATE Expense SET IsActive = :IsActive,
                   ApprovedBy = CASE WHEN CAST(:IsActive AS BOOLEAN) THEN CAST(:UID AS INT) END
WHERE ExId = :Id
  AND EXISTS (SELECT 1 FROM AppUser WHERE UID = :UID AND RoleName = 'Admin')

-- ===== Leave =====

@storeA_GetLeave
SELECT l.Id, l.UID, l.LeaveTypeId, lt.LeaveTypeName, l.FromDate, l.ReturnDate, l.PostDate, l.IsActive,
       ap.Name AS ApprovedBy, eb.Name AS EntryBy
FROM LeaveApp l
     LEFT JOIN LeaveType lt ON lt.LId = l.LeaveTypeId
     LEFT JOIN AppUser eb ON eb.UID = l.UID
     LEFT JOIN AppUser ap ON ap.UID = l.ApprovedBy
WHERE l.UID = :UID
ORDER BY l.FromDate DESC, l.Id DESC

-- Refused (no row made) when the return date is before the first day.
@storeA_SaveLeave done=success
INSERT INTO LeaveApp (UID, LeaveTypeId, FromDate, ReturnDate)
SELECT CAST(:UID AS INT), CAST(:LeaveTypeId AS INT), CAST(:FromDate AS DATE), CAST(:ReturnDate AS DATE)
WHERE CAST(:ReturnDate AS DATE) >= CAST(:FromDate AS DATE)

@storeA_ApproveLeave done=update
UPDATE LeaveApp SET IsActive = :IsActive,
                    ApprovedBy = CASE WHEN CAST(:IsActive AS BOOLEAN) THEN CAST(:UID AS INT) END
WHERE Id = :Id
  AND EXISTS (SELECT 1 FROM AppUser WHERE UID = :UID AND RoleName = 'Admin')

-- ===== Patients =====

-- The patients the user entered, and those admitted under the user (a staff doctor).
@storeA_GetPatient
SELECT p.PId, CONCAT_WS(' ', p.FirstName, p.LastName, p.SurName) AS Name, p.FirstName, p.LastName, p.SurName,
       p.Gender, p.DateOfAdmit, p.RefDoc, CONCAT_WS(' ', rd.FirstName, rd.LastName, rd.SurName) AS RefDocName,
       p.AdmitUnder, au.Name AS AdmitUnderName, p.OPDNo, p.RefType, rt.RefTypeName, p.Remark, p.PostDate,
       p.IsActive, ap.Name AS ApprovedBy, eb.Name AS EntryBy, p.UID
FROM Patient p
     LEFT JOIN Doctor rd ON rd.DocId = p.RefDoc
     LEFT JOIN AppUser au ON au.UID = p.AdmitUnder
     LEFT JOIN RefType rt ON rt.RefId = p.RefType
     LEFT JOIN AppUser ap ON ap.UID = p.ApprovedBy
     LEFT JOIN AppUser eb ON eb.UID = p.UID
WHERE p.UID = :UID OR p.AdmitUnder = :UID
ORDER BY p.DateOfAdmit DESC, p.PId DESC

-- did: the referring doctor's DocId.
@storeA_GetRefPatientList
SELECT p.PId, CONCAT_WS(' ', p.FirstName, p.LastName, p.SurName) AS Name, p.Gender, p.DateOfAdmit, p.RefDoc,
       CONCAT_WS(' ', rd.FirstName, rd.LastName, rd.SurName) AS RefDocName, p.AdmitUnder,
       au.Name AS AdmitUnderName, p.OPDNo, rt.RefTypeName, p.Remark, p.PostDate, p.IsActive,
       ap.Name AS ApprovedBy, eb.Name AS EntryBy
FROM Patient p
     LEFT JOIN Doctor rd ON rd.DocId = p.RefDoc
     LEFT JOIN AppUser au ON au.UID = p.AdmitUnder
     LEFT JOIN RefType rt ON rt.RefId = p.RefType
     LEFT JOIN AppUser ap ON ap.UID = p.ApprovedBy
     LEFT JOIN AppUser eb ON eb.UID = p.UID
WHERE p.RefDoc = :did
ORDER BY p.DateOfAdmit DESC, p.PId DESC

-- PId is sent as "0": always a new patient.
@storeA_SavePatient done=success
INSERT INTO Patient (UID, FirstName, LastName, SurName, Gender, DateOfAdmit, RefDoc, AdmitUnder, OPDNo, RefType, Remark)
VALUES (:UID, :FirstName, :LastName, :SurName, :Gender, :DateOfAdmit, :RefDoc, :AdmitUnder, :OPDNo, :RefType, :Remark)

-- IsActive comes as "1"/"0". The approver must be an admin or a staff doctor.
@storeA_ApprovePatient done=update
UPDATE Patient SET IsActive = :IsActive,
                   ApprovedBy = CASE WHEN CAST(:IsActive AS BOOLEAN) THEN CAST(:UID AS INT) END
WHERE PId = :PID
  AND EXISTS (SELECT 1 FROM AppUser WHERE UID = :UID AND RoleName IN ('Admin', 'Full Time Doctor', 'Part Time Doctor'))
